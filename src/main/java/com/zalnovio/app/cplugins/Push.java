package com.zalnovio.app.cplugins;

import com.zalnovio.app.gcm.GCMIntentService;
import com.zalnovio.app.gcm.GCMListener;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push service's listener: created with the app's plugins at start, it becomes the listener
 * when the web engine's listen call comes (so a web module's own plugins don't take its place),
 * and forwards registration and messages to the callback that call keeps.
 */
public class Push extends CordovaPlugin implements GCMListener {
	private CallbackContext mListenCallback;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (!"listen".equals(action)) {
			return false;
		}
		// The latest listen call's callback gets the events, and this instance becomes the
		// service's only listener.
		mListenCallback = callbackContext;
		GCMIntentService.setGCMListener(this);
		return true;
	}

	@Override
	public void registerSuccess(String regId) {
		// Before a listen call, the callback is null and the event is dropped.
		send(mListenCallback, "registerSuccess", "regId", regId);
	}

	@Override
	public void registerFail() {
		send(mListenCallback, "registerFail");
	}

	@Override
	public void handleNotif(String msg, String id) {
		send(mListenCallback, "handleNotif", "msg", msg, "id", id);
	}

	/** Sends the event with its keys and values to a kept callback; App's input box uses it too. */
	static void send(CallbackContext callback, String name, String... keysAndValues) {
		// Events for a callback that is not kept yet are dropped.
		if (callback == null) {
			return;
		}
		JSONObject event = new JSONObject();
		try {
			event.put("event", name);
			// The values come in key, value pairs: ("send", "text", t) gives
			// {"event":"send","text":t}. An odd count throws ArrayIndexOutOfBoundsException. A
			// null value leaves its key out.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				event.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		PluginResult result = new PluginResult(PluginResult.Status.OK, event);
		// The callback is kept so that later events reach it too.
		result.setKeepCallback(true);
		callback.sendPluginResult(result);
	}
}
