// Stand-in for Cordova 2.x's org.apache.cordova.api.CordovaPlugin: a native plugin that the page's
// script calls by name (res/xml/config.xml) through CordovaWebView.exec.
package org.apache.cordova.api;

import android.content.Intent;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
	public CordovaWebView webView;
	public CordovaInterface cordova;

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/** Runs an action; false tells the page that the action is unknown. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
