package com.zalnovio.app.gcm;

/**
 * Told by GCMIntentService of the push service's registration and messages.
 */
public interface GCMListener {
	void registerSuccess(String regId);

	void registerFail();

	/**
	 * Carries one pushed message's text and its id.
	 */
	void handleNotif(String msg, String id);
}
