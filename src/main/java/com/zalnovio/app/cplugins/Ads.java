package com.zalnovio.app.cplugins;

import com.zalnovio.app.ConduitApp;
import com.zalnovio.app.ConduitFragAct;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * show [displayType, content]: a banner ad for the app's ads listener, which is set while the
 * activity is resumed. showFullScreen [imgUrl, activePeriodMs]: a full-screen ad; a tap on it,
 * or back, answers the callback.
 */
public class Ads extends CordovaPlugin {
	/**
	 * The key of the display type in AdsFragment's arguments.
	 */
	public static final String DISPLAY_TYPE = "display_type";

	public interface AdsListener {
		void onNewAd(int type, String content);
	}

	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		// This plugin only works inside ConduitFragAct; any other activity fails the cast.
		final ConduitFragAct activity = (ConduitFragAct) cordova.getActivity();
		if ("show".equals(action)) {
			// Arguments are read before posting, so a malformed call throws JSONException here and
			// nothing is shown.
			final int type = args.getInt(0);
			final String content = args.getString(1);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// The listener is read when the runnable runs. If the activity is not resumed
					// by then, it is null and the ad is dropped.
					AdsListener listener = ((ConduitApp) activity.getApplication()).getAdsListener();
					if (listener != null) {
						listener.onNewAd(type, content);
					}
				}
			});
		} else if ("showFullScreen".equals(action)) {
			final String imgUrl = args.getString(0);
			final long activePeriod = args.getLong(1);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// The callback goes to the activity, which answers it on a tap or on back.
					activity.showFullScreenAd(imgUrl, activePeriod, callbackContext);
				}
			});
		} else {
			// False lets Cordova report an unknown action.
			return false;
		}
		return true;
	}
}
