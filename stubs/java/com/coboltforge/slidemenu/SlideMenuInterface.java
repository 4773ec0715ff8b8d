// Stand-in for the coboltforge slide menu's listener holder. Not the real library.
package com.coboltforge.slidemenu;

public interface SlideMenuInterface {

	interface OnSlideMenuItemClickListener {
		void onSlideMenuItemClick(int itemId);
	}
}
