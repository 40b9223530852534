// Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu (not served by a registry):
// a ViewGroup that takes the activity's content and holds a menu behind it, with only the members
// that the app calls. Showing the menu slides the content aside, leaving the behind offset of it.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Mode, touch mode and shadow width do nothing here.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidth(int width) {
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		mBehind.setPadding(0, 0, offset, 0);
	}

	/** Moves the activity's content above the menu and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void showMenu(boolean animate) {
		mBehind.setVisibility(View.VISIBLE);
		// No animation; the library slides the content.
		mAbove.setTranslationX(Math.max(0, getWidth() - mBehindOffset));
	}

	public void showContent(boolean animate) {
		mBehind.setVisibility(View.GONE);
		mAbove.setTranslationX(0);
	}

	public void toggle(boolean animate) {
		if (mBehind.getVisibility() == View.VISIBLE) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}
}
