// Stand-in for Cordova 2.x's org.apache.cordova.api.CallbackContext: answers one exec call of the
// page. As in Cordova, a result without keepCallback finishes it and later results are dropped.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;

public class CallbackContext {
	private final String mCallbackId;
	private final CordovaWebView mWebView;
	private boolean mFinished;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		mCallbackId = callbackId;
		mWebView = webView;
	}

	public void sendPluginResult(PluginResult pluginResult) {
		synchronized (this) {
			if (mFinished) {
				return;
			}
			mFinished = !pluginResult.getKeepCallback();
		}
		mWebView.sendPluginResult(pluginResult, mCallbackId);
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}
