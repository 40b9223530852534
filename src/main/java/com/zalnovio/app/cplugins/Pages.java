package com.zalnovio.app.cplugins;

import com.zalnovio.app.PagesManager;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * listen: keeps the callback as PagesManager's channel for requests.
 * setData [pageId, tabIndex, requestType, resultType, data]: an answer for a tab.
 */
public class Pages extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if ("listen".equals(action)) {
			// The callback is not answered here, so it stays open as PagesManager's channel until
			// the next listen replaces it.
			PagesManager.getInstance().setListenCallback(callbackContext);
		} else if ("setData".equals(action)) {
			// This call's callback becomes the tab's channel for its later refresh and next-items
			// requests.
			PagesManager.getInstance().setData(args.getString(0), args.getInt(1), args.getInt(2), args.getInt(3),
					args.getJSONObject(4), callbackContext);
		} else {
			// False lets Cordova report an unknown action.
			return false;
		}
		return true;
	}
}
