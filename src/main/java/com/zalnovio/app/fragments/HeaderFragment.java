/*
 * Inflates the header, sets its title from the app data, and keeps the left and right layouts that
 * take buttons. For navigation type 4 it puts a list button on the left that calls the activity's
 * onHomePageButtonPressed. Pages then add and remove the refresh and home buttons. Each add first
 * removes the button of that kind already shown, so at most one of each appears. The add methods
 * use the layouts, so they need onCreateView to have run.
 */
package com.zalnovio.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.layout.LayoutApplier;

/**
 * The app's header: its title from the app data, the sliding menu's button, and the buttons that
 * pages add: refresh on the right, home on the left.
 */
public class HeaderFragment extends Fragment {
	private LinearLayout mLeftLayout;
	private LinearLayout mRightLayout;
	private View mRefreshButton;
	private View mHomeButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.header, container, false);
		((TextView) root.findViewById(R.id.header_text)).setText(AppData.getInstance().getHeader().getContent());
		mLeftLayout = (LinearLayout) root.findViewById(R.id.header_left_layout);
		mRightLayout = (LinearLayout) root.findViewById(R.id.header_right_layout);
		// Only navigation type 4 gets the sliding menu button. It is added before the colors are
		// applied, so it is included in that pass.
		if (AppData.getInstance().getNavigationType() == 4) {
			mLeftLayout.addView(createButton(R.drawable.list, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ConduitFragAct) getActivity()).onHomePageButtonPressed();
				}
			}));
		}
		// Colors are applied once, to the views present at creation. Refresh and home buttons
		// added later do not go through this call.
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}

	/**
	 * All header buttons are plain ImageViews that share one content description.
	 */
	private View createButton(int drawableId, View.OnClickListener listener) {
		ImageView button = new ImageView(getActivity());
		button.setImageResource(drawableId);
		button.setContentDescription(getString(R.string.imgview_desc));
		button.setOnClickListener(listener);
		return button;
	}

	public void addRefreshButton(View.OnClickListener listener) {
		// Removing first keeps a single refresh button, so a second call swaps in the new listener
		// instead of adding another button.
		removeRefreshButton();
		mRefreshButton = createButton(R.drawable.refresh, listener);
		mRightLayout.addView(mRefreshButton);
	}

	public void removeRefreshButton() {
		// The null check makes removal harmless when no refresh button is shown, and clearing the
		// field lets addRefreshButton start fresh.
		if (mRefreshButton != null) {
			mRightLayout.removeView(mRefreshButton);
			mRefreshButton = null;
		}
	}

	public void addHomeButton(View.OnClickListener listener) {
		// As with refresh, this replaces any home button already in the left layout.
		removeHomeButton();
		mHomeButton = createButton(R.drawable.arrow_left, listener);
		mLeftLayout.addView(mHomeButton);
	}

	public void removeHomeButton() {
		if (mHomeButton != null) {
			mLeftLayout.removeView(mHomeButton);
			mHomeButton = null;
		}
	}
}
