/*
 * Decides how a web-module page is shown. selectPage reads the page's default tab and, when that
 * tab is flagged for the external browser, passes its link to an ACTION_VIEW intent instead of
 * rendering anything in the app; otherwise it defers to the base controller. renderUI clears the
 * back stack, records the selected tab, and swaps a WebModuleFragment built from the tab's link
 * and type into the app_content container.
 */
package com.zalnovio.app.pages.webmodule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.pages.BasePageController;

public class WebModuleController extends BasePageController {

	public WebModuleController(BasePageData pageData, Context context) {
		super(pageData, context);
	}

	@Override
	public void selectPage(final FragmentActivity activity) {
		// The cast assumes mPageData is a WebModulePageData. A null tab skips the external-browser
		// branch and takes the base path.
		WebModulePageData.WebModuleTab tab = ((WebModulePageData)mPageData).getTab(mPageData.getDefaultTabIndex());
		if (null != tab && tab.getOpenInExternalBrowser()) {
			Intent nativeBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tab.getLink()));
			activity.startActivity(nativeBrowserIntent);			
		}
		else {
			super.selectPage(activity);
		}
	}
	
	@Override
	protected void renderUI(FragmentActivity activity, int tabIndex) {
		clearBackStack(activity);

		mSelectedTab = tabIndex;
		ConduitFragAct conduitFragAct = (ConduitFragAct) activity;
		
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		WebModulePageData.WebModuleTab tab = ((WebModulePageData)mPageData).getTab(tabIndex);
		// A missing tab yields an empty link and an empty type, so the factory never receives null
		// from this call.
		Fragment pageFragment = WebModuleFragment.createFragment((tab == null) ? "" : tab.getLink(),(tab == null) ? "" : tab.getType());

		if (pageFragment != null) {
			
			activity.findViewById(R.id.app_content).setVisibility(View.VISIBLE);
			Utils.UI.setTransactionAnimByNav(fragmentTransaction);
			int currentNavType = AppData.getInstance().getNavigationType();
			// For navigation types 2, 3 and 4 the transaction is added to the back stack, so Back
			// returns to the previous content. For any other type nothing is added to the back
			// stack; instead the in-app browser fragment and its container are hidden if they are
			// showing.
			if (currentNavType == 3 || currentNavType == 2
					|| currentNavType == 4) {
				fragmentTransaction.addToBackStack(null);
			} else if (conduitFragAct.getWebViewFrag().isVisible()) {// hide the in-app browser if it is showing
				fragmentTransaction.hide(conduitFragAct.getWebViewFrag());
				activity.findViewById(R.id.webview_container).setVisibility(View.GONE);
			}

			// replace removes the fragments already in app_content, so only the new page fragment
			// remains there.
			fragmentTransaction.replace(R.id.app_content, pageFragment);
			fragmentTransaction.commit();
		}
	}
}
