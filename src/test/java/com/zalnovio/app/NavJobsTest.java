/*
 * Robolectric tests for each navigationType: bottom tabs, top tabs in RTL, a list, a grid, and a
 * sliding menu. Each test starts the activity from a small four-page app JSON. It then checks
 * which tab is selected, which fragment fills app_content, whether the shared web view shows, and
 * what WebEngine logged. The click, pick and back helpers each idle 200 ms afterwards, so fragment
 * transactions have finished before the asserts.
 */
package com.zalnovio.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.zalnovio.app.data.AppData;
import com.zalnovio.app.fragments.nav.*;
import com.zalnovio.app.pages.WebPageController;
import com.zalnovio.app.pages.webmodule.WebModuleFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import www.WebEngine;

@RunWith(RobolectricTestRunner.class)
public class NavJobsTest {
	/**
	 * TABS is the tab strip's id; LIST is the list used by both list navigation (2) and the
	 * sliding menu (4).
	 */
	private static final int TABS = R.id.tabs_container, LIST = android.R.id.list;
	private ConduitFragAct mAct;

	/**
	 * The app has four pages: 'w' of type 'x'; 'm', a web module loading m.html; an id-less web
	 * module whose tab opens e.html in the external browser; and 'n', given a long type string.
	 * The background image is the launcher icon from the source tree, so a real drawable loads.
	 * The header title colour is 00ff00. isRtl is set in both the layout meta and the
	 * localization.
	 */
	private void start(int nav, boolean rtl) throws Exception {
		String json = ("{'navigationType':" + nav + ",'eulaUrl':'eula','header':{'content':'My app'},'appLayout':{'meta':{'isRtl':" + rtl
				+ "},'backgroundImage':'" + new File("src/main/res/drawable/icon.png").getAbsolutePath() + "','colors':{"
				+ "'header':{'title':{'type':'text','data':{'default':{'color':'00ff00'}}}}}},"
				+ "'localization':{'isRtl':" + rtl + ",'stringsDictionary':{'_decimalSymbol':'.','_digitGroupingSymbol':','}},"
				+ "'pages':[{'id':'w','type':'x','label':'Web'},{'id':'m','type':'web_module','label':'Mod','tabs':[{'link':'m.html','type':''}]},"
				+ "{'type':'web_module','label':'Ext','tabs':[{'link':'e.html','openInExternalBrowser':true}]},"
				+ "{'id':'n','type':'308af5fa-e91b-d7e7-1926-acfea8f266dc','label':'Non'}]}").replace('\'', '"');
		mAct = TestApp.start(json, new Intent()).get();
	}

	private static void idle() {
		TestApp.idle(200);
	}

	/**
	 * An unchecked cast: the type the caller assigns to decides T, and a wrong type fails with
	 * ClassCastException there.
	 */
	private <T extends View> T view(int id) {
		return (T) mAct.findViewById(id);
	}

	private View child(int id, int index) {
		return ((ViewGroup) view(id)).getChildAt(index);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void click(int id, int index) {
		child(id, index).performClick();
		idle();
	}

	/**
	 * Clicks the row at position, passing the row's own view and using position as its id.
	 */
	private void pick(int id, int position) {
		((AbsListView) view(id)).performItemClick(child(id, position), position, position);
		idle();
	}

	private void back() {
		mAct.onBackPressed();
		idle();
	}

	private Fragment content() {
		return mAct.getSupportFragmentManager().findFragmentById(R.id.app_content);
	}

	/**
	 * Also needs a selectPage message for pageId in the log. The log is cleared only in start, so
	 * an earlier selection of that page also counts.
	 */
	private boolean webShows(String pageId) {
		return mAct.getWebViewFrag().isVisible() && WebEngine.sLog.toString().contains("selectPage\",\"pageId\":\"" + pageId + '"');
	}

	@Test
	public void appComesUpFromTheEnginesData() throws Exception {
		start(0, false);
		assertSame(AppData.getInstance(), ((ConduitApp) mAct.getApplication()).getAppData());
		assertEquals(",", LocalizationManager.getInstance().getTranslatedString("_digitGroupingSymbol", null));
		TextView title = view(R.id.header_text);
		// The current text colour in hex is the header's 00ff00 with full alpha, ff00ff00.
		assertEquals("My app ff00ff00", title.getText() + " " + Integer.toHexString(title.getCurrentTextColor()));
		assertNotNull(((ImageView) view(R.id.background_img)).getDrawable());
		assertTrue(mAct.getController(0) instanceof WebPageController);
		assertNotNull(view(R.id.bottom_tabs_container).findViewById(TABS));
		assertEquals("Web", text(child(TABS, 0), R.id.tabsText));
		assertTrue(child(TABS, 0).isSelected());
		assertTrue(webShows("w"));
	}

	/**
	 * In RTL the tabs are mirrored: index 0 is "Non", the last page, and index 3 is "Web", the
	 * first page, which starts selected. Clicking index 2 ("Mod") opens the web module and moves
	 * the selection to it.
	 */
	@Test
	public void topTabsAreMirroredInRtl() throws Exception {
		start(1, true);
		assertNotNull(view(R.id.top_tabs_container).findViewById(TABS));
		assertEquals("Non", text(child(TABS, 0), R.id.tabsText));
		assertTrue(child(TABS, 3).isSelected());
		click(TABS, 2);
		assertTrue(content() instanceof WebModuleFragment);
		assertTrue(child(TABS, 2).isSelected());
		assertFalse(child(TABS, 3).isSelected());
	}

	/**
	 * The list row at 1 is "Mod". Picking row 0 shows page w in the web view. The page's own back
	 * call then hides the web view and shows the list fragment again.
	 */
	@Test
	public void listShowsThePageAndBackReturns() throws Exception {
		start(2, false);
		assertEquals("Mod", text(child(LIST, 1), R.id.list_item_text));
		pick(LIST, 0);
		assertTrue(webShows("w"));
		mAct.getWebViewFrag().getWebView().exec("App", "backButtonClicked", "AppTest", "[]"); // the page's back
		idle();
		assertFalse(mAct.getWebViewFrag().isVisible());
		assertTrue(content() instanceof ListNavigationFragment && content().isVisible());
	}

	/**
	 * Grid position 2 is "Ext", and picking position 1 ("Mod") opens the web module. Back then
	 * restores the GridFragment.
	 */
	@Test
	public void gridShowsThePageAndBackReturns() throws Exception {
		start(3, false);
		assertEquals("Ext", text(child(R.id.grid_view, 2), R.id.list_item_text));
		pick(R.id.grid_view, 1);
		assertTrue(content() instanceof WebModuleFragment);
		back();
		assertTrue(content() instanceof GridFragment);
	}

	/**
	 * The menu list stays hidden until the header's left button is pressed. Picking "Mod" opens
	 * the module and closes the menu.
	 */
	@Test
	public void slidingMenuOpensFromTheHeaderButton() throws Exception {
		start(4, false);
		assertTrue(webShows("w"));
		assertFalse(view(LIST).isShown());
		click(R.id.header_left_layout, 0);
		assertTrue(view(LIST).isShown());
		assertEquals("Mod", text(child(LIST, 1), R.id.list_item_text));
		pick(LIST, 1);
		assertTrue(content() instanceof WebModuleFragment);
		assertFalse(view(LIST).isShown());
	}

	/**
	 * Opening "Mod" hides the shared web view, and page n then brings it back. The asserts expect
	 * the tab highlight to stay on tab 1 and not move to tab 3.
	 */
	@Test
	public void webPagesShowTheSharedWebView() throws Exception {
		start(0, false);
		click(TABS, 1);
		assertFalse(mAct.getWebViewFrag().isVisible());
		click(TABS, 3);
		assertTrue(webShows("n"));
		assertTrue(child(TABS, 1).isSelected());
		assertFalse(child(TABS, 3).isSelected());
	}

	/**
	 * Tab 2 only starts an ACTION_VIEW intent for e.html, while tab 1 loads m.html. The header's
	 * right button reloads it. A later link load, with canGoBack true, gets the ready script
	 * injected and a header back button. market links are taken over and started as intents,
	 * whether or not an app can handle them.
	 */
	@Test
	public void webModulesLoadTheirLinks() throws Exception {
		start(0, false);
		click(TABS, 2);
		Intent external = shadowOf(mAct).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " e.html", external.getAction() + " " + external.getDataString());
		click(TABS, 1);
		WebView web = view(R.id.web_module_web_view);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("m.html", shadow.getLastLoadedUrl());
		click(R.id.header_right_layout, 0);
		assertEquals(1, shadow.getReloadInvocations());
		// Runs the page-load callbacks for m.html before the next load, so the module sees a
		// finished first page.
		shadow.performSuccessfulPageLoadClientCallbacks();
		shadow.setCanGoBack(true);
		web.loadUrl("m2.html"); // a link in the module: its page events come from Robolectric
		idle();
		assertEquals(View.VISIBLE, web.getVisibility());
		// After a page loads, the module evaluates a script that starts by setting _nativeReady.
		assertTrue(shadow.getLastEvaluatedJavascript(), shadow.getLastEvaluatedJavascript().startsWith("var _nativeReady=true;"));
		assertEquals("m2.html", shadow.getLastLoadedUrl());
		assertNotNull(child(R.id.header_left_layout, 0));
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=a"));
		assertEquals("market://details?id=a", shadowOf(mAct).getNextStartedActivity().getDataString());
		shadowOf(mAct.getApplication()).checkActivities(true); // no store app on this device
		// Even with nothing to handle it, the market link is still reported as handled, so the web
		// view never tries to load it.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=a"));
	}
}
