package directory.jewish.jewishdirectory;

import android.os.Bundle;

/**
 * How to use the app, opened from the side menu.
 */
public class HelpActivity extends BaseFragmentActivity {

	/**
	 * The whole Help screen comes from this layout; onCreate only adds the title.
	 */
	@Override
	public int getLayoutXML() {
		return R.layout.help_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Help");
	}
}
