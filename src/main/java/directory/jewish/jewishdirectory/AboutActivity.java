package directory.jewish.jewishdirectory;

import android.os.Bundle;

/**
 * What the app is, opened from the side menu.
 */
public class AboutActivity extends BaseFragmentActivity {

	/**
	 * The whole About screen comes from this layout; onCreate only adds the title.
	 */
	@Override
	public int getLayoutXML() {
		return R.layout.about_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("About");
	}
}
