/*
 * Lets the user choose between adding a business or a residential listing. Two buttons act as a
 * toggle: the click listener restyles them and swaps the matching fragment into flContainer.
 * onCreate builds both fragments once and then selects the business form by calling the listener
 * directly. The menu's step item is visible only while the business form is active, and the
 * listener null-checks it because the menu can be created after that first call.
 */
package directory.jewish.jewishdirectory;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import directory.jewish.jewishdirectory.addlisting.AddBusinessFragment;
import directory.jewish.jewishdirectory.addlisting.AddResidentialFragment;

public class AddListingActivity extends BaseFragmentActivity{

    AddBusinessFragment 	mAddBusinessFragment;
    AddResidentialFragment 	mAddResidentialFragment;
    Button 					btnBusiness;
    Button 					btnResidential;

    /**
     * Set by onCreateOptionsMenu and null until then.
     */
    MenuItem                mStepItem;

    //-------------------------------------------------------------------
    @Override
    public int getLayoutXML()
    {
        return R.layout.add_listing_activity;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both buttons are reset to the unselected look first, so only the clicked one ends up
            // highlighted.
            btnBusiness.setBackgroundResource(R.drawable.white_rect_btn_selector);
            btnResidential.setBackgroundResource(R.drawable.white_rect_btn_selector);

            btnBusiness.setTextColor(Color.parseColor("#757575"));
            btnResidential.setTextColor(Color.parseColor("#757575"));

            if(v == btnBusiness){

                if(mStepItem != null){
                    mStepItem.setVisible(true);
                }

                btnBusiness.setTextColor(Color.parseColor("#56aae6"));
                btnBusiness.setBackgroundResource(R.drawable.blue_rect_button);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                // replace swaps out whatever fragment is in flContainer. The transaction is not
                // added to the back stack, so Back does not undo the switch.
                ft.replace(R.id.flContainer, mAddBusinessFragment);
                ft.commit();

            } else {

                if(mStepItem != null){
                    mStepItem.setVisible(false);
                }

                btnResidential.setTextColor(Color.parseColor("#56aae6"));
                btnResidential.setBackgroundResource(R.drawable.blue_rect_button);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                ft.replace(R.id.flContainer, mAddResidentialFragment);
                ft.commit();
            }
        }
    };

    //-------------------------------------------------------------------
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle("Add Listing");

        btnBusiness     = (Button) findViewById(R.id.btnBusiness);
        btnResidential  = (Button) findViewById(R.id.btnResidential);

        btnBusiness.setOnClickListener(mOnClickListener);
        btnResidential.setOnClickListener(mOnClickListener);

        // Both fragments must exist before the listener is first invoked below, since it hands
        // them to replace.
        mAddBusinessFragment = new AddBusinessFragment();

        mAddResidentialFragment = new AddResidentialFragment();

        // Calls the listener directly so the screen opens with the business form shown and its
        // button highlighted.
        mOnClickListener.onClick(btnBusiness);

        // Once the scroll view has focus in touch mode, it, rather than a child view, holds focus
        // when the screen opens.
        final ScrollView svScrollContainer = (ScrollView) findViewById(R.id.svScrollContainer);
        svScrollContainer.setFocusable(true);
        svScrollContainer.setFocusableInTouchMode(true);
        svScrollContainer.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.add_listing_1, menu);
        // Kept so the listener can show or hide the step item as the form changes.
        this.mStepItem = menu.findItem(R.id.step1);
        return true;
    }
}
