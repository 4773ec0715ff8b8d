// Small replacement for the coboltforge SlideMenu: a vertical list of icon + label rows under a
// header image. Hidden until show(); tapping a row hides it and reports the item id. It does not
// slide or read menu XML. Not the real library.
package com.coboltforge.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlideMenu extends LinearLayout {

	public static class SlideMenuItem {
		public int id;
		public Drawable icon;
		public String label;
	}

	private final ImageView mHeader;
	private SlideMenuInterface.OnSlideMenuItemClickListener mListener;

	public SlideMenu(Context context) {
		this(context, null);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.DKGRAY);
		setClickable(true); // taps on the empty part do not fall through to the views below
		mHeader = new ImageView(context);
		mHeader.setPadding(dp(8), dp(8), dp(8), dp(8));
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setVisibility(GONE);
	}

	/** The menu resource and the slide duration are accepted but not used. */
	public void init(Activity act, int menuResource,
			SlideMenuInterface.OnSlideMenuItemClickListener listener, int slideDuration) {
		mListener = listener;
		setVisibility(GONE);
	}

	public void setHeaderImage(Drawable d) {
		mHeader.setImageDrawable(d);
	}

	public void addMenuItem(final SlideMenuItem item) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(12), dp(10), dp(12), dp(10));

		ImageView icon = new ImageView(getContext());
		icon.setImageDrawable(item.icon);
		row.addView(icon, new LayoutParams(dp(32), dp(32)));

		TextView label = new TextView(getContext());
		label.setText(item.label);
		label.setTextColor(Color.WHITE);
		label.setPadding(dp(12), 0, 0, 0);
		row.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
				if (mListener != null) {
					mListener.onSlideMenuItemClick(item.id);
				}
			}
		});
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
