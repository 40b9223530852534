package com.zalnovio.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovio.app.R;
import com.zalnovio.app.cplugins.Ads;
import com.zalnovio.app.data.AppData;

/**
 * The banner ad in ads_container: an image ad shows the image at the content's URL, a text ad
 * shows the content as its text. A new ad replaces the one shown.
 */
public class AdsFragment extends Fragment {
	/** The display types that the web engine gives an ad (Ads plugin, show [displayType, content]). */
	public static final int DISPLAY_TYPE_IMAGE = 0;
	/**
	 * Any type other than text is shown as an image.
	 */
	public static final int DISPLAY_TYPE_TEXT = 1;
	private static final String KEY_CONTENT = "content";

	/**
	 * Null until onCreateView; until then, a new ad is only stored.
	 */
	private View mRoot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean isRtl = AppData.getInstance().getAppLayout().getMeta().isRtl();
		mRoot = inflater.inflate(isRtl ? R.layout.ad_layout_rtl : R.layout.ad_layout, container, false);
		// This expects the arguments to hold a display type and content; a new ad keeps them
		// current.
		showAd(getArguments().getInt(Ads.DISPLAY_TYPE), getArguments().getString(KEY_CONTENT));
		return mRoot;
	}

	public void onNewAd(int type, String content) {
		// The ad is stored in the arguments so that a recreated view shows the latest one.
		getArguments().putInt(Ads.DISPLAY_TYPE, type);
		getArguments().putString(KEY_CONTENT, content);
		if (mRoot != null) {
			showAd(type, content);
		}
	}

	private void showAd(int type, String content) {
		boolean isText = type == DISPLAY_TYPE_TEXT;
		ImageView imageAd = (ImageView) mRoot.findViewById(R.id.imageAd);
		// Only one of the image and the text is visible at a time.
		imageAd.setVisibility(isText ? View.GONE : View.VISIBLE);
		mRoot.findViewById(R.id.textAdLayout).setVisibility(isText ? View.VISIBLE : View.GONE);
		if (isText) {
			((TextView) mRoot.findViewById(R.id.textAdText)).setText(content);
		} else {
			ImageLoader.getInstance().displayImage(content, imageAd);
		}
	}
}
