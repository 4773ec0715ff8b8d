/*
 * Shows two check buttons that toggle the search-suggestion and remember-history preferences held
 * in mMySharedPref. Each click flips the stored flag and then redraws both icons from the stored
 * values, so the screen matches what was saved.
 */
package directory.jewish.jewishdirectory;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class OptionsActivity extends BaseFragmentActivity {

	@Override
	public int getLayoutXML() { return R.layout.options_layout; }

	ImageButton ibSearchSuggestion;
	ImageButton ibHistory;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ibSearchSuggestion = (ImageButton)findViewById(R.id.ibSearchSuggestion);
        ibHistory = (ImageButton)findViewById(R.id.ibHistory);
        ibSearchSuggestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMySharedPref.setSearchSuggestions(!mMySharedPref.isSearchSuggestions());
				updateLayout();
			}
        });
        ibHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMySharedPref.setRememberHistory(!mMySharedPref.isRememberHistory());
				updateLayout();
			}
        });
        updateLayout();
	}
	
	/**
	 * The icons are read back from the preferences rather than tracked locally, so the call at the
	 * end of onCreate sets the starting state.
	 */
	private void updateLayout() {
        ibSearchSuggestion.setImageResource(mMySharedPref.isSearchSuggestions() ? R.drawable.ic_check_on : R.drawable.ic_check_off);
        ibHistory.setImageResource(mMySharedPref.isRememberHistory() ? R.drawable.ic_check_on : R.drawable.ic_check_off);
	}
}
