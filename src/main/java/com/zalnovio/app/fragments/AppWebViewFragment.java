package com.zalnovio.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovio.app.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaWebView;

/**
 * Holds the shared Cordova web view of the app's page. The web engine runs there, and web pages
 * are shown in it; ConduitFragAct is its CordovaInterface.
 */
public class AppWebViewFragment extends Fragment {
	private static final String ARG_URL = "ArgUrl";
	/**
	 * A cached pool makes threads as needed and reuses idle ones; it is handed out through
	 * getThreadPool.
	 */
	private final ExecutorService mThreadPool = Executors.newCachedThreadPool();
	private CordovaWebView mCordovaWebView;

	public static AppWebViewFragment createFragment(String url) {
		AppWebViewFragment fragment = new AppWebViewFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The web view is made once, so the page and its plugins outlive a hidden fragment's view.
		if (mCordovaWebView == null) {
			mCordovaWebView = (CordovaWebView) inflater.inflate(R.layout.cordova_webview, container, false);
			mCordovaWebView.getSettings().setJavaScriptEnabled(true);
			mCordovaWebView.getSettings().setDomStorageEnabled(true);
			// The URL is loaded only once, when the web view is first made.
			mCordovaWebView.loadUrl(getArguments().getString(ARG_URL));
		} else if (mCordovaWebView.getParent() != null) {
			((ViewGroup) mCordovaWebView.getParent()).removeView(mCordovaWebView);
		}
		// A reused web view was removed from its old parent above, because a view that already has
		// a parent cannot be added to a new container.
		return mCordovaWebView;
	}

	public CordovaWebView getWebView() {
		return mCordovaWebView;
	}

	public void cancelLoadUrl() {
		if (mCordovaWebView != null) {
			// Stops only the load in progress; the page's state stays.
			mCordovaWebView.stopLoading();
		}
	}

	public Object onMessage(String id, Object data) {
		// Always null.
		return null;
	}

	public ExecutorService getThreadPool() {
		return mThreadPool;
	}

	@Override
	public void onDestroy() {
		if (mCordovaWebView != null) {
			// The web view is destroyed with the fragment, not with its view, since it outlives
			// hidden views.
			mCordovaWebView.handleDestroy();
		}
		super.onDestroy();
	}
}
