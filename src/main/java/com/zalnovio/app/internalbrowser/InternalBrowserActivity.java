/*
 * Sets up a WebView whose chrome client drives the progress bar and whose web view client calls
 * setLoading at each page start and finish. setLoading keeps the progress bar, the stop and
 * refresh buttons, and the back and forward enablement in line with the WebView. The navigation
 * buttons call the WebView's own history and loading methods. The initial load is followed by an
 * explicit setLoading(true), so the bar is right before the first callback arrives.
 */
package com.zalnovio.app.internalbrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalnovio.app.R;

/**
 * Shows the page at the "url" extra with a progress bar and a navigation bar (back, forward,
 * stop or refresh, open in the system browser); "is_hide_nav_bar" hides the bar.
 */
public class InternalBrowserActivity extends Activity {
	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internal_brower_act);
		mProgressBar = (ProgressBar) findViewById(R.id.internal_browser_progress_bar);
		mWebView = (WebView) findViewById(R.id.internal_browser_webView);
		// JavaScript is on for every page loaded here, including pages reached by links.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebChromeClient reports 0 to 100, which matches the ProgressBar's default
				// maximum.
				mProgressBar.setProgress(newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Fires for each navigation, including link clicks and back or forward, so the
				// stop button returns each time.
				setLoading(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setLoading(false);
			}
		});
		if (getIntent().getBooleanExtra("is_hide_nav_bar", false)) {
			findViewById(R.id.internal_browser_navigation_bar).setVisibility(View.GONE);
		}
		findViewById(R.id.internal_browser_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.goBack();
			}
		});
		findViewById(R.id.internal_browser_forward_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.goForward();
			}
		});
		findViewById(R.id.internal_browser_stop_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The idle state is set directly rather than left to a page-finished callback.
				mWebView.stopLoading();
				setLoading(false);
			}
		});
		findViewById(R.id.internal_browser_refresh_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		findViewById(R.id.internal_browser_open_in_native_browser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW with the page's current URL, not the starting extra, lets the system
				// pick a browser for it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl())));
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
		// Called right after loadUrl so stop and the progress bar show, and back and forward are
		// set, before onPageStarted arrives.
		setLoading(true);
	}

	/** While a page loads, the progress bar and stop show; after it, refresh shows instead. */
	private void setLoading(boolean loading) {
		mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		findViewById(R.id.internal_browser_stop_button).setVisibility(loading ? View.VISIBLE : View.GONE);
		findViewById(R.id.internal_browser_refresh_button).setVisibility(loading ? View.GONE : View.VISIBLE);
		// History changes only as pages load, so back and forward are re-enabled or disabled at
		// each loading change.
		findViewById(R.id.internal_browser_back_button).setEnabled(mWebView.canGoBack());
		findViewById(R.id.internal_browser_forward_button).setEnabled(mWebView.canGoForward());
	}
}
