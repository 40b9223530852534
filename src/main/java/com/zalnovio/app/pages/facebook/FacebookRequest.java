package com.zalnovio.app.pages.facebook;

import android.content.Intent;

public class FacebookRequest {
	private static FacebookRequest sInstance;

	public static FacebookRequest getInstance() {
		if (sInstance == null) {
			sInstance = new FacebookRequest();
		}
		return sInstance;
	}

	public void onAuthrizationDone(int requestCode, int resultCode, Intent data) {
	}
}
