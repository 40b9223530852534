/*
 * Carries the web engine's App plugin calls to the activity, which it takes to be a
 * ConduitFragAct. setAppData builds the app description from its JSON argument, sets the
 * localization and the color appliers parsed from the layout's colors, stores the description on
 * the application, then posts showApplication to the UI thread and answers success. Each other
 * known action first reads all its arguments on the calling thread, wraps the activity call of the
 * same name in a Runnable, and posts that Runnable once at the end. An unknown action returns
 * false and posts nothing.
 */
package com.zalnovio.app.cplugins;

import com.zalnovio.app.ConduitApp;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.LocalizationManager;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.layout.LayoutParser;
import com.zalnovio.app.pages.inbox.InputBoxFrag;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setAppData [app]: the web engine hands over the app's description; the app is filled from it
 * and shown.
 * showGallery [selectedIndex, [imgUrls], [titles], [times], [shareTitles], [shareSubjects], [shareTexts]],
 * openInternalBrowser [url, hideUrl], showMap [lat, lng, name, address], hideInputBox [] and
 * backButtonClicked []: the activity's call of that name, on the UI thread.
 * showInputBox [hint, initialText, sendButtonText]: shows the input box; the callback is kept and
 * gets {"event":"send","text":…} for each send and {"event":"keyboardHidden"} when the keyboard goes.
 */
public class App extends CordovaPlugin {

	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		final ConduitFragAct activity = (ConduitFragAct) cordova.getActivity();
		if ("setAppData".equals(action)) {
			JSONObject app = args.getJSONObject(0);
			// Building AppData also makes it the instance that AppData.getInstance returns, so the
			// steps below and the views that showApplication builds read this description.
			AppData appData = new AppData(app);
			LocalizationManager.getInstance().setLocalizationData(app.getJSONObject("localization"));
			// Localization and color appliers are set before showApplication is posted, so the
			// views it builds can use them.
			LayoutApplier.getInstance().setColorAppliersMap(LayoutParser.getInstance().parse(appData.getAppLayout().getColors()));
			((ConduitApp) activity.getApplication()).setAppData(appData);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.showApplication();
				}
			});
			// Success is answered at once, before the app is on screen, because showApplication
			// only runs later on the UI thread.
			callbackContext.success();
			return true;
		}
		Runnable call;
		if ("showGallery".equals(action)) {
			final int selectedIndex = args.getInt(0);
			// Six string arrays from arguments 1 to 6, in order: image URLs, titles, times, share
			// titles, share subjects and share texts. For example, an argument 1 of ["a","b"]
			// gives lists[0] = {"a","b"}. A missing or non-array argument throws JSONException
			// before anything is posted.
			final String[][] lists = new String[6][];
			for (int i = 0; i < lists.length; i++) {
				JSONArray list = args.getJSONArray(i + 1);
				lists[i] = new String[list.length()];
				for (int j = 0; j < list.length(); j++) {
					lists[i][j] = list.getString(j);
				}
			}
			call = new Runnable() {
				public void run() {
					activity.showGallery(selectedIndex, lists[0], lists[1], lists[2], lists[3], lists[4], lists[5]);
				}
			};
		} else if ("openInternalBrowser".equals(action)) {
			final String url = args.getString(0);
			final boolean hideUrl = args.getBoolean(1);
			call = new Runnable() {
				public void run() {
					activity.openInternalBrowser(url, hideUrl);
				}
			};
		} else if ("showMap".equals(action)) {
			final double lat = args.getDouble(0);
			final double lng = args.getDouble(1);
			final String name = args.getString(2);
			final String address = args.getString(3);
			call = new Runnable() {
				public void run() {
					activity.showMap(lat, lng, name, address);
				}
			};
		} else if ("showInputBox".equals(action)) {
			final String hint = args.getString(0);
			final String initialText = args.getString(1);
			final String sendButtonText = args.getString(2);
			call = new Runnable() {
				public void run() {
					// Both listeners hold the same callbackContext, and Push.send keeps it open,
					// so one showInputBox call can get many send events and keyboardHidden events.
					activity.showInputBox(hint, initialText, sendButtonText, new InputBoxFrag.InputBoxListener() {
						public void sendButtonClicked(String text) {
							Push.send(callbackContext, "send", "text", text);
						}
					});
					activity.setSoftKeyboardListener(new ConduitFragAct.SoftKeyboardListener() {
						public void onKeyboardHidden() {
							Push.send(callbackContext, "keyboardHidden");
						}
					});
				}
			};
		} else if ("hideInputBox".equals(action)) {
			call = new Runnable() {
				public void run() {
					activity.hideInputBox();
				}
			};
		} else if ("backButtonClicked".equals(action)) {
			call = new Runnable() {
				public void run() {
					activity.backButtonClicked();
				}
			};
		} else {
			return false;
		}
		// Every branch that reaches here has already parsed its arguments, so a bad argument
		// throws on the plugin's thread and the activity is never called.
		activity.runOnUiThread(call);
		return true;
	}
}
