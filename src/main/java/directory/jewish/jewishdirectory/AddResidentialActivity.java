/*
 * Shows the same business/residential toggle on the same layout as AddListingActivity, but sets no
 * title and has no step menu item. A click resets both buttons, highlights the clicked one and
 * replaces the content of flContainer with the matching fragment. Both fragments are created once
 * in onCreate and reused, and onCreate ends by invoking the listener with the business button.
 */
package directory.jewish.jewishdirectory;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import directory.jewish.jewishdirectory.addlisting.AddBusinessFragment;
import directory.jewish.jewishdirectory.addlisting.AddResidentialFragment;

public class AddResidentialActivity extends BaseFragmentActivity{

    /**
     * Built once in onCreate, and each switch reattaches one of these same instances.
     */
    AddBusinessFragment 	mAddBusinessFragment;
    AddResidentialFragment 	mAddResidentialFragment;
    Button 					btnBusiness;
    Button 					btnResidential;

    //-------------------------------------------------------------------
    @Override
    public int getLayoutXML()
    {
        return R.layout.add_listing_activity;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Resetting both buttons before highlighting one leaves exactly one styled as
            // selected.
            btnBusiness.setBackgroundResource(R.drawable.white_rect_btn_selector);
            btnResidential.setBackgroundResource(R.drawable.white_rect_btn_selector);

            btnBusiness.setTextColor(Color.parseColor("#757575"));
            btnResidential.setTextColor(Color.parseColor("#757575"));

            if(v == btnBusiness){

                btnBusiness.setTextColor(Color.parseColor("#56aae6"));
                btnBusiness.setBackgroundResource(R.drawable.blue_rect_button);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                // Not added to the back stack, so Back does not return to the previous form.
                ft.replace(R.id.flContainer, mAddBusinessFragment);
                ft.commit();

            } else {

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

        btnBusiness     = (Button) findViewById(R.id.btnBusiness);
        btnResidential  = (Button) findViewById(R.id.btnResidential);

        btnBusiness.setOnClickListener(mOnClickListener);
        btnResidential.setOnClickListener(mOnClickListener);

        // Must be set before the direct listener call below, which passes them to replace.
        mAddBusinessFragment = new AddBusinessFragment();

        mAddResidentialFragment = new AddResidentialFragment();

        // Makes the business form and its highlighted button the starting state.
        mOnClickListener.onClick(btnBusiness);
    }

}
