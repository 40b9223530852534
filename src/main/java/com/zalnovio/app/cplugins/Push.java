package com.zalnovio.app.cplugins;

import com.zalnovio.app.gcm.GCMIntentService;
import com.zalnovio.app.gcm.GCMListener;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push service's listener: created with the app's plugins at start, it forwards registration
 * and messages to the callback that the web engine's listen call keeps.
 */
public class Push extends CordovaPlugin implements GCMListener {
	private CallbackContext mListenCallback;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		GCMIntentService.setGCMListener(this);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (!"listen".equals(action)) {
			return false;
		}
		mListenCallback = callbackContext;
		return true;
	}

	@Override
	public void registerSuccess(String regId) {
		send("registerSuccess", "regId", regId);
	}

	@Override
	public void registerFail() {
		send("registerFail");
	}

	@Override
	public void handleNotif(String msg, String id) {
		send("handleNotif", "msg", msg, "id", id);
	}

	/** Sends the event with its keys and values to the kept callback. */
	private void send(String name, String... keysAndValues) {
		if (mListenCallback == null) {
			return;
		}
		JSONObject event = new JSONObject();
		try {
			event.put("event", name);
			for (int i = 0; i < keysAndValues.length; i += 2) {
				event.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		PluginResult result = new PluginResult(PluginResult.Status.OK, event);
		result.setKeepCallback(true);
		mListenCallback.sendPluginResult(result);
	}
}
