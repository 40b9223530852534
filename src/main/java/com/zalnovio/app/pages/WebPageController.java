/*
 * Shows the activity's shared web view fragment instead of a page fragment. It clears the back
 * stack, reports the page and its default tab to PagesManager, hides whatever fragment is in the
 * content area and shows the web view in its container. In navigation types 2, 3 and 4 the
 * transaction goes on the back stack; otherwise the content area is hidden.
 */
package com.zalnovio.app.pages;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.PagesManager;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.fragments.AppWebViewFragment;

public class WebPageController extends BasePageController {

	public WebPageController(BasePageData pageData, Context context) {
		super(pageData, context);
	}

	@Override
	public void selectPage(FragmentActivity activity) {
		clearBackStack(activity);
		ConduitFragAct act = (ConduitFragAct)activity;
		PagesManager.getInstance().selectPage(mPageData.getDefaultTabIndex(), mPageData.getId(), null);
		AppWebViewFragment cwvf = act.getWebViewFrag();
		
		// Found before the transaction begins, so the page that is showing now can be hidden
		// below.
		Fragment curActiveFrag = activity.getSupportFragmentManager().findFragmentById(R.id.app_content);
		
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		int navType = AppData.getInstance().getNavigationType();
		boolean addToBackStack = false;
		// navigation types 2, 3 and 4 keep the page on the back stack
		if (navType == 3
				|| navType == 2
				|| navType == 4){
			addToBackStack = true;
		}
		Utils.UI.setTransactionAnimByNav(transaction);
		
		// On the first selection the content area may hold no fragment, so nothing is hidden.
		if (curActiveFrag != null){
			transaction.hide(curActiveFrag);
		}
		
		activity.findViewById(R.id.webview_container).setVisibility(View.VISIBLE);
		transaction.show(cwvf);
		if (addToBackStack){
			transaction.addToBackStack(null);	
		}else {
			// Without a back-stack entry the content area is hidden outright, leaving only the web
			// view container visible.
			activity.findViewById(R.id.app_content).setVisibility(View.GONE);
		}
		transaction.commit();
		
	}
}
