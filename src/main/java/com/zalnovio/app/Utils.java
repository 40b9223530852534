package com.zalnovio.app;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovio.app.data.AppData;

public class Utils {
	/** Where a page icon is shown: a tab, a list row (list navigation and sliding menu) or a grid cell. */
	public static final int TAB_PLACEMENT = 0;
	public static final int LIST_PLACEMENT = 1;
	public static final int GRID_PLACEMENT = 2;

	/**
	 * The sizes are indexed by placement: tab 32, list 40, grid 64 dp. A placement outside 0..2
	 * throws.
	 */
	private static final int[] ICON_SIZE_DP = {32, 40, 64};

	/**
	 * Until init runs, density is 1, so dp values pass through unchanged as pixels.
	 */
	private static float sDensity = 1;

	public static void init(Context context) {
		sDensity = context.getResources().getDisplayMetrics().density;
	}

	public static class UI {
		public static int convertDpToPx(int dp) {
			// This rounds to the nearest pixel: 25 dp at density 1.5 gives 37.5 + 0.5, which is
			// 38.
			return (int) (dp * sDensity + 0.5f);
		}

		public static float convertDpToPx(float dp) {
			// Not rounded, for callers that need fractional pixels.
			return dp * sDensity;
		}

		/** The icon's URL for that placement; a blank icon has none. */
		public static String getIconUrl(int placement, String icon) {
			return Strings.isBlankString(icon) ? null : icon;
		}

		public static void setIconSize(View icon, int placement) {
			ViewGroup.LayoutParams params = icon.getLayoutParams();
			// A view with no layout params yet is left at its own size.
			if (params != null) {
				params.width = params.height = convertDpToPx(ICON_SIZE_DP[placement]);
				icon.setLayoutParams(params);
			}
		}

		/** Stacked navigations (list, grid, sliding menu) slide pages in; tabs fade them. */
		public static void setTransactionAnimByNav(FragmentTransaction transaction) {
			int navType = AppData.getInstance().getNavigationType();
			if (navType == 2 || navType == 3 || navType == 4) {
				// In RTL the slide directions are mirrored. The last two animations play on back
				// (pop).
				if (AppData.getInstance().getAppLayout().getMeta().isRtl()) {
					transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
				}
			} else {
				// Only enter and exit are set, so going back has no animation.
				transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
			}
		}
	}

	public static class Strings {
		public static boolean isBlankString(String s) {
			return s == null || s.trim().length() == 0;
		}
	}
}
