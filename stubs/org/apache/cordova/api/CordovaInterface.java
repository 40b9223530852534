// Stand-in for Cordova 2.x's org.apache.cordova.api.CordovaInterface (no registry serves that API):
// what the activity hosting a CordovaWebView offers its plugins.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	void setActivityResultCallback(CordovaPlugin plugin);

	Activity getActivity();

	@Deprecated
	Context getContext();

	@Deprecated
	void cancelLoadUrl();

	Object onMessage(String id, Object data);

	ExecutorService getThreadPool();
}
