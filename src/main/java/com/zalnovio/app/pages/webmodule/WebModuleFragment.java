/*
 * Hosts a Cordova web view that loads one URL given in the fragment arguments, and acts as the
 * CordovaInterface the view's client needs. createFragment packs the URL and a web-module flag
 * into the arguments. onCreateView reads them, configures and loads the view, and adds a header
 * refresh button that reloads the view. The nested client shows the view when a page finishes,
 * injects a PhoneGap script for web modules, toggles a header home button based on the view's back
 * history, and hands store links to an external app. Lifecycle callbacks forward pause, resume and
 * destroy to the view, and remove the header buttons when the fragment is hidden or detached.
 */
package com.zalnovio.app.pages.webmodule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.fragments.HeaderFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

public class WebModuleFragment extends Fragment implements CordovaInterface {
	private static final String ARG_URL = "ArgUrl";
	private static final String ARG_IS_WEB_MODULE = "IS_WEB_MODULE";
	private static final String PHONE_GAP_SCRIPT_URL = "https://storage.vendor.example/storage/mobile/client/pg/1.0/phonegap-android.js";
	/**
	 * Returned to Cordova through getThreadPool. A cached pool creates threads on demand and
	 * reuses idle ones.
	 */
	private final ExecutorService mThreadPool = Executors.newCachedThreadPool();

	private static String WEB_MODULE_TYPE_ID = ""; 
			
	private CordovaWebView mCordovaWebView;
	private View mProgressBar;

	public static WebModuleFragment createFragment(String url,String type) {
		WebModuleFragment webModuleFragment = new WebModuleFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		// The flag is true only when the type equals WEB_MODULE_TYPE_ID, and a null type gives
		// false. It later decides whether the PhoneGap script is injected.
		args.putBoolean(ARG_IS_WEB_MODULE,WEB_MODULE_TYPE_ID.equals(type));
		webModuleFragment.setArguments(args);
		return webModuleFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment instance can outlive its view, for example while it sits on the back stack.
		// In that case the old web view is destroyed before a new one is inflated.
		if(mCordovaWebView != null) {
			mCordovaWebView.destroy();
		}
		
		View root = inflater.inflate(R.layout.web_module, container, false);

		mCordovaWebView = (CordovaWebView) root.findViewById(R.id.web_module_web_view);
		mProgressBar = root.findViewById(R.id.web_module_progress_bar);

		mCordovaWebView.getSettings().setJavaScriptEnabled(true);
		mCordovaWebView.getSettings().setBuiltInZoomControls(true);
		mCordovaWebView.getSettings().setDomStorageEnabled(true);
		mCordovaWebView.getSettings().setLoadWithOverviewMode(true);
		mCordovaWebView.getSettings().setUseWideViewPort(true);
		// setDisplayZoomControls exists only from API 11. On-screen zoom buttons are shown only on
		// devices without multitouch pinch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mCordovaWebView.getSettings().setDisplayZoomControls(!isMultiTouchSupported());
		}
		mCordovaWebView.setWebViewClient(new WebModuleWebViewClient(this, mCordovaWebView));
		mCordovaWebView.loadUrl(getArguments().getString(ARG_URL));

		HeaderFragment headerFrag = ((ConduitFragAct) getActivity()).getHeaderFrag();
		// onCreateView is the only place this button is added. onHiddenChanged and onDetach remove
		// it.
		headerFrag.addRefreshButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCordovaWebView.reload();
			}
		});

		return root;
	}

	private boolean isMultiTouchSupported() {
		return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	@Override
	public void onPause() {
		super.onPause();
		mCordovaWebView.handlePause(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		mCordovaWebView.handleResume(true, false);
	}

	/**
	 * Cordova calls these interface members. getContext returns the hosting activity, so it is
	 * null while the fragment is detached.
	 */
	@Override
	@Deprecated
	public void cancelLoadUrl() {}

	@Override
	@Deprecated
	public Context getContext() {
		return getActivity();
	}

	@Override
	public ExecutorService getThreadPool() {
		return mThreadPool;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
	}

	@Override
	public void onDestroy() {
		mCordovaWebView.handleDestroy();
		mCordovaWebView.setWebViewClient(null);
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);
		// Only the transition to hidden is handled here. Showing the fragment again does not
		// restore the refresh button.
		if (isHidden) {
			final HeaderFragment headerFrag = ((ConduitFragAct) getActivity()).getHeaderFrag();
			if(headerFrag != null) {
				headerFrag.removeRefreshButton();
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removes both header buttons this fragment or its client may have added.
		final HeaderFragment headerFrag = ((ConduitFragAct) getActivity()).getHeaderFrag();
		if(headerFrag != null) {
			headerFrag.removeRefreshButton();
			headerFrag.removeHomeButton();
		}		
	}

	private class WebModuleWebViewClient extends CordovaWebViewClient {
		public WebModuleWebViewClient(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			final Fragment webViewFragment = WebModuleFragment.this;
			super.onPageFinished(view, url);
			// Ignores a page-finish callback that arrives after the fragment is hidden or its view
			// is gone, so neither the views nor the header are touched.
			if (!webViewFragment.isHidden() && webViewFragment.getView() != null) {
				mCordovaWebView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				if (webViewFragment.getArguments().getBoolean(ARG_IS_WEB_MODULE)) {
					// Sets _nativeReady and appends a script tag for PHONE_GAP_SCRIPT_URL to the
					// page body, so the bridge script loads after the page itself has finished.
					view.loadUrl("javascript:var _nativeReady=true;var phoneGapScriptElement=document.createElement('script');phoneGapScriptElement.src='" + PHONE_GAP_SCRIPT_URL
							+ "';document.body.appendChild(phoneGapScriptElement);");
				}
				final HeaderFragment headerFrag = ((ConduitFragAct) webViewFragment.getActivity()).getHeaderFrag();
				// The home button appears only while the web view has history to go back to.
				// Pressing it pops the activity's fragment back stack rather than going back in
				// the web view, then removes the button.
				if (mCordovaWebView.canGoBack()) {
					if(headerFrag != null) {
						headerFrag.addHomeButton(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								webViewFragment.getActivity().getSupportFragmentManager().popBackStack();
								headerFrag.removeHomeButton();
							}
						});
					}
				} else {
					if(headerFrag != null) {
						headerFrag.removeHomeButton();
					}					
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result;
			if (url.startsWith("market://") || url.startsWith("https://play.google.com")) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					// no app on the device opens store links
				}
				result = true;
			} else {
				// All other URLs get Cordova's default handling.
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}
	}

}
