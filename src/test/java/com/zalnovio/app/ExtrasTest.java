/*
 * Robolectric tests that start the app from the sample app JSON, drive its native features through
 * calls sent to the web engine as the page would send them, and check the views, dialogs, started
 * intents and WebEngine log that result. Every test begins with start, which can put one extra
 * top-level object into the sample JSON. The engine helper makes one call and then runs the main
 * looper briefly, so that work the call posts has finished before the asserts. mController keeps
 * the controller of the latest start so that a test can move the activity through its lifecycle.
 */
package com.zalnovio.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.zalnovio.app.gallery.PhotoGalleryActivity;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;
import com.zalnovio.app.pages.facebook.FacebookRequest;
import com.zalnovio.app.pages.map.MapFragment;


import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import www.WebEngine;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
	/**
	 * Replaced on each start call; the banner-ad test uses it to pause the activity.
	 */
	private ActivityController<ConduitFragAct> mController;

	/**
	 * Reads the sample app from the test classpath and, when key is non-null, stores value under
	 * key, parsed as a JSON object. With a null key the sample is used unchanged and value is not
	 * read. Otherwise value must be JSON object text, or the JSONObject constructor throws.
	 */
	private ConduitFragAct start(String key, String value) throws Exception {
		// readAllBytes needs Java 9 or later; a missing resource makes getResourceAsStream return
		// null and this line throw.
		JSONObject app = new JSONObject(new String(getClass().getResourceAsStream("/www/sample-app.json").readAllBytes(), "UTF-8"));
		if (key != null) {
			app.put(key, new JSONObject(value));
		}
		mController = TestApp.start(app.toString(), new Intent());
		return mController.get();
	}

	/**
	 * Advances the main looper's clock by ms milliseconds and runs every task that falls due in
	 * that span.
	 */
	private static void idle(long ms) {
		TestApp.idle(ms);
	}

	/**
	 * The callback id is the service name plus "Test", so the replies show in WebEngine.sLog under
	 * that id; "AdsTest <- OK null" in the full-screen-ad test is one. Single quotes become double
	 * quotes so string arrays can be written without escaping, which means args cannot carry a
	 * real apostrophe.
	 */
	private static void engine(ConduitFragAct act, String service, String action, String args) {
		act.getWebViewFrag().getWebView().exec(service, action, service + "Test", args.replace('\'', '"'));
		idle(10);
	}

	/**
	 * The ad key shows a text ad at start-up. A show call with type 0 and an image URL switches
	 * the container to the image view. A text show made after pause is expected to leave the text
	 * layout hidden.
	 */
	@Test
	public void bannerAdShowsWhileResumedAndUpdates() throws Exception {
		ConduitFragAct act = start("ad", "{\"displayType\":1, \"content\":\"Buy now\"}");
		ViewGroup ads = (ViewGroup) act.findViewById(R.id.ads_container);
		assertEquals("Buy now", ((TextView) ads.findViewById(R.id.textAdText)).getText().toString());
		assertEquals(View.GONE, ads.findViewById(R.id.imageAd).getVisibility());
		engine(act, "Ads", "show", "[0, \"http://localhost/ad.png\"]");
		// The container still holds one child, so a new ad reuses the existing view instead of
		// adding a second one.
		assertEquals(1, ads.getChildCount());
		assertEquals(View.VISIBLE, ads.findViewById(R.id.imageAd).getVisibility());
		assertEquals(View.GONE, ads.findViewById(R.id.textAdLayout).getVisibility());
		// Pausing before the next show call is what the following assert depends on: a request
		// made while paused must not bring the text ad back.
		mController.pause();
		engine(act, "Ads", "show", "[1, \"While paused\"]");
		assertEquals(View.GONE, ads.findViewById(R.id.textAdLayout).getVisibility());
	}

	/**
	 * The full-screen ad comes from start-up JSON with a 3000 ms activePeriod. A tap on its
	 * content is reported to the page, the ad closes once that period has passed, and cancelling a
	 * second ad closes only the dialog, not the activity.
	 */
	@Test
	public void fullScreenAdAnswersTapsGoesAwayAndAnswersBackWithoutClosingTheApp() throws Exception {
		ConduitFragAct act = start("fullScreenAd", "{\"imgUrl\":\"http://localhost/full.png\", \"activePeriod\":3000}");
		// getLatestDialog returns the dialog shown most recently in this test, here the ad that
		// start-up opened.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// The tap shows up as an OK reply on callback Ads4 in the engine log; the message lists
		// the whole log if the assert fails.
		assertTrue(WebEngine.sLog.toString(), WebEngine.sLog.contains("Ads4 <- OK null"));
		// 3000 ms matches activePeriod, so by now the ad is expected to have dismissed itself.
		idle(3000);
		assertFalse(ad.isShowing());
		assertFalse(act.isFinishing());
		engine(act, "Ads", "showFullScreen", "['http://localhost/full.png', 3000]");
		// cancel is what the Back key does on a dialog. The asserts that follow expect the ad
		// closed, an OK reply to the AdsTest callback and the activity still running.
		ShadowDialog.getLatestDialog().cancel();
		idle(10);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(WebEngine.sLog.toString(), WebEngine.sLog.contains("AdsTest <- OK null"));
		assertFalse(act.isFinishing());
	}

	/**
	 * The showGallery args are a start index of 1 and then six parallel arrays of three items
	 * each: image URLs, titles, dates, share titles, share subjects and share texts. The gallery
	 * opens on "Two". Next moves it to "Three" and hides the next button at the end. Back twice
	 * returns to "9:00" and hides the back button. Share on the first photo sends S1 and T1 inside
	 * a chooser titled "Share one".
	 */
	@Test
	public void galleryPagesThroughPhotosSharesAndExits() throws Exception {
		ConduitFragAct act = start(null, null);
		engine(act, "App", "showGallery", "[1, ['http://localhost/1.png', 'http://localhost/2.png', 'http://localhost/3.png'],"
				+ " ['One', 'Two', 'Three'], ['9:00', '10:00', '11:00'], ['Share one', 'Share two', 'Share three'],"
				+ " ['S1', 'S2', 'S3'], ['T1', 'T2', 'T3']]");
		// Robolectric only records the intent the app started, so the test builds the gallery
		// activity from that intent itself.
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Two", text(gallery, R.id.photo_title));
		assertEquals("10:00", text(gallery, R.id.photo_date));
		gallery.findViewById(R.id.next_button).performClick();
		assertEquals("Three", text(gallery, R.id.photo_title));
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.next_button).getVisibility());
		gallery.findViewById(R.id.back_button).performClick();
		gallery.findViewById(R.id.back_button).performClick();
		assertEquals("9:00", text(gallery, R.id.photo_date));
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.back_button).getVisibility());
		gallery.findViewById(R.id.photo_gallery_share_button).performClick();
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals("Share one", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("S1", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("T1", share.getStringExtra(Intent.EXTRA_TEXT));
		gallery.findViewById(R.id.exit_button).performClick();
		assertTrue(gallery.isFinishing());
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * The second openInternalBrowser argument controls the navigation bar: with false the bar
	 * shows, and with true (the second half of the test) it is gone.
	 */
	@Test
	public void internalBrowserLoadsWithProgressAndNavigates() throws Exception {
		ConduitFragAct act = start(null, null);
		engine(act, "App", "openInternalBrowser", "['http://localhost/a.html', false]");
		InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) browser.findViewById(R.id.internal_browser_webView);
		ShadowWebView web = shadowOf(webView);
		assertEquals("http://localhost/a.html", web.getLastLoadedUrl());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.internal_browser_progress_bar).getVisibility());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.internal_browser_navigation_bar).getVisibility());
		// canGoBack is set before onPageFinished so that the button refresh run at page finish
		// sees it; canGoForward keeps its default of false, so forward stays disabled.
		web.setCanGoBack(true);
		// The shadow WebView loads no real page, so the test calls the page-finished callback
		// itself to move the browser out of its loading state.
		web.getWebViewClient().onPageFinished(webView, "http://localhost/a.html");
		assertEquals(View.GONE, browser.findViewById(R.id.internal_browser_progress_bar).getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.internal_browser_stop_button).getVisibility());
		assertTrue(browser.findViewById(R.id.internal_browser_back_button).isEnabled());
		assertFalse(browser.findViewById(R.id.internal_browser_forward_button).isEnabled());
		browser.findViewById(R.id.internal_browser_back_button).performClick();
		assertEquals(1, web.getGoBackInvocations());
		browser.findViewById(R.id.internal_browser_refresh_button).performClick();
		assertEquals(1, web.getReloadInvocations());
		browser.findViewById(R.id.internal_browser_open_in_native_browser).performClick();
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The native-browser button must open the web view's current URL with ACTION_VIEW.
		assertEquals(Uri.parse(webView.getUrl()), view.getData());

		engine(act, "App", "openInternalBrowser", "['http://localhost/b.html', true]");
		browser = Robolectric.buildActivity(InternalBrowserActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, browser.findViewById(R.id.internal_browser_navigation_bar).getVisibility());
	}

	@Test
	public void mapShowsThePlaceWithDirectionsAndBackReturnsToThePage() throws Exception {
		ConduitFragAct act = start(null, null);
		for (int i = 0; i < 2; i++) { // the second map takes the activity's map root back from the first
			// The args are latitude 32.5, longitude 34.25, a balloon title and a snippet.
			engine(act, "App", "showMap", "[32.5, 34.25, 'Cafe', '1 Main St']");
			// 500 ms leaves time for the fragment transaction that swaps the web view for the map.
			idle(500);
			assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.app_content) instanceof MapFragment);
			assertFalse(act.getWebViewFrag().isVisible());
			assertEquals(1, ((MapView) act.findViewById(R.id.mapview)).getChildCount());
			assertEquals("Cafe", text(act, R.id.balloon_item_title));
			assertEquals("1 Main St", text(act, R.id.balloon_item_snippet));
			act.findViewById(R.id.balloon_inner_layout).performClick();
			// Tapping the balloon starts a directions intent whose destination is the same
			// latitude and longitude from the showMap args.
			assertEquals(Uri.parse("http://maps.google.com/maps?daddr=32.5,34.25"), shadowOf(act).getNextStartedActivity().getData());
			// Back must pop the MapFragment, leave app_content empty and show the web view
			// fragment again.
			act.onBackPressed();
			idle(500);
			assertNull(act.getSupportFragmentManager().findFragmentById(R.id.app_content));
			assertTrue(act.getWebViewFrag().isVisible());
		}
	}

	@Test
	public void inputBoxSendsItsTextToThePageAndGoesWhenHiddenOrAPageIsChosen() throws Exception {
		ConduitFragAct act = start(null, null);
		// The args are the hint, the starting text and the label of the send button.
		engine(act, "App", "showInputBox", "['Say something', 'Hi', 'Go']");
		EditText field = (EditText) act.findViewById(R.id.input_box_et);
		assertEquals("Say something", field.getHint().toString());
		assertEquals("Hi", field.getText().toString());
		assertEquals("Go", text(act, R.id.input_box_send_btn));
		field.setText("Hello");
		act.findViewById(R.id.input_box_send_btn).performClick();
		field.getViewTreeObserver().dispatchOnGlobalLayout(); // with no keyboard up
		// Both the send event with the typed text and the keyboardHidden event must reach the
		// AppTest callback; order is not checked.
		assertTrue(WebEngine.sLog.toString(), WebEngine.sLog.containsAll(java.util.Arrays.asList(
				"AppTest <- OK {\"event\":\"send\",\"text\":\"Hello\"}", "AppTest <- OK {\"event\":\"keyboardHidden\"}")));
		// Hiding removes the input box from the view tree, not just from sight, so findViewById
		// returns null.
		engine(act, "App", "hideInputBox", "[]");
		assertNull(act.findViewById(R.id.input_box_et));
		engine(act, "App", "showInputBox", "['Say something', 'Hi', 'Go']");
		act.onPageClicked(2); // choosing a page hides it too
		idle(10);
		assertNull(act.findViewById(R.id.input_box_et));
	}

	/**
	 * After start-up the push setting exists and is true. The first settings row switches it off,
	 * and the second row opens the EULA URL from the sample app in a viewer.
	 */
	@Test
	public void settingsHaveDefaultsAPushSwitchAndTheEula() throws Exception {
		ConduitFragAct act = start(null, null);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
		assertTrue(prefs.contains("set_push_notification"));
		assertTrue(prefs.getBoolean("set_push_notification", false));
		// The settings menu item starts SettingsScreen, which is rebuilt here from the recorded
		// intent.
		shadowOf(act).clickMenuItem(R.id.menu_settings);
		SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class, shadowOf(act).getNextStartedActivity()).setup().get();
		settings.getListView().performItemClick(null, 0, 0);
		assertFalse(prefs.getBoolean("set_push_notification", true));
		settings.getListView().performItemClick(null, 1, 0);
		Intent eula = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, eula.getAction());
		assertEquals(Uri.parse("http://localhost/eula.html"), eula.getData());
	}

	/**
	 * One result goes to a plugin and two go to the Facebook request code. An OK result with
	 * access_token stores the authorized flag and the token, and a cancelled result clears both.
	 * The plugin sees only its own result, once.
	 */
	@Test
	public void activityResultsGoToFacebookOrToThePluginThatAsked() throws Exception {
		ConduitFragAct act = start(null, null);
		// Slot 0 holds the request code, slot 1 the result code, and slot 2 counts the calls.
		final int[] result = new int[3];
		CordovaPlugin plugin = new CordovaPlugin() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				result[0] = requestCode;
				result[1] = resultCode;
				result[2]++;
			}
		};
		Intent pick = new Intent(Intent.ACTION_PICK);
		// This overload records the plugin that asked for request 7, so that the result for 7 is
		// routed to it.
		act.startActivityForResult(plugin, pick, 7);
		Intent facebook = new Intent("com.facebook.katana.AUTH");
		act.startActivityForResult(facebook, ConduitFragAct.FACEBOOK_ACTIVITY_CODE);
		shadowOf(act).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
		assertTrue(prefs.getBoolean(FacebookRequest.KEY_AUTHORIZED, false));
		assertEquals("tok", prefs.getString(FacebookRequest.KEY_ACCESS_TOKEN, null));
		act.startActivityForResult(facebook, ConduitFragAct.FACEBOOK_ACTIVITY_CODE);
		shadowOf(act).receiveResult(facebook, Activity.RESULT_CANCELED, null);
		assertFalse(prefs.getBoolean(FacebookRequest.KEY_AUTHORIZED, true));
		assertNull(prefs.getString(FacebookRequest.KEY_ACCESS_TOKEN, null));
		// Neither Facebook result may reach the plugin.
		assertEquals(0, result[2]);
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// The pick result reaches the plugin exactly once, with request 7 and RESULT_OK.
		assertArrayEquals(new int[] {7, Activity.RESULT_OK, 1}, result);
	}
}
