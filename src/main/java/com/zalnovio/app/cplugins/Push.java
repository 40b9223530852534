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
		send("registerFail", null, null);
	}

	@Override
	public void handleNotif(String msg, String id) {
		JSONObject event = event("handleNotif", "msg", msg);
		try {
			event.put("id", id);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		sendEvent(event);
	}

	private void send(String name, String key, String value) {
		sendEvent(event(name, key, value));
	}

	private static JSONObject event(String name, String key, String value) {
		JSONObject event = new JSONObject();
		try {
			event.put("event", name);
			if (key != null) {
				event.put(key, value);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return event;
	}

	private void sendEvent(JSONObject event) {
		if (mListenCallback != null) {
			PluginResult result = new PluginResult(PluginResult.Status.OK, event);
			result.setKeepCallback(true);
			mListenCallback.sendPluginResult(result);
		}
	}
}
