// Stand-in for Cordova 2.x's org.apache.cordova.api.PluginResult: a status and a message for the page.
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {
	/**
	 * Only two statuses here, while Cordova's Status enum also has NO_RESULT and several exception
	 * statuses.
	 */
	public enum Status { OK, ERROR }

	private final Status mStatus;
	private final Object mMessage;
	private boolean mKeepCallback = false;

	public PluginResult(Status status) {
		this(status, (Object) null);
	}

	public PluginResult(Status status, JSONObject message) {
		this(status, (Object) message);
	}

	public PluginResult(Status status, String message) {
		this(status, (Object) message);
	}

	private PluginResult(Status status, Object message) {
		mStatus = status;
		mMessage = message;
	}

	public void setKeepCallback(boolean keepCallback) {
		mKeepCallback = keepCallback;
	}

	public boolean getKeepCallback() {
		return mKeepCallback;
	}

	public Status getStatus() {
		return mStatus;
	}

	public Object getMessage() {
		return mMessage;
	}
}
