/*
 * Base controller for one page: it holds the page data, the page's position in AppData's page list
 * and the selected tab. selectPage hides the input box, removes the header refresh button and
 * selects the default tab. selectTab renders through renderUI, which records the tab, passes the
 * tab and page indexes as fragment arguments and swaps the fragment in through
 * doFragmentTransition. With the default getPageFragment returning null, nothing is shown;
 * subclasses supply the fragment and may override addToBackStack.
 */
package com.zalnovio.app.pages;

import android.content.Context;
import android.os.Bundle;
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
import com.zalnovio.app.fragments.HeaderFragment;

public class BasePageController {
	
	public static final String KEY_PAGE_INDEX = "page_index";
    public static final String KEY_TAB_INDEX = "tab_index";
    
	protected BasePageData mPageData;
	protected int mSelectedTab;
	protected int mPageIndex;
	
	public BasePageController(BasePageData pageData, Context context){
		mPageData = pageData;
		// indexOf gives -1 if this page data is not in AppData's list.
		mPageIndex = AppData.getInstance().getPages().indexOf(mPageData);
		mSelectedTab = mPageData.getDefaultTabIndex();
	}
	
	public void selectPage(FragmentActivity activity){
		// The activity must be a ConduitFragAct, or the cast throws ClassCastException.
		ConduitFragAct act = (ConduitFragAct)activity;
		act.hideInputBox();
		HeaderFragment headerFrag = act.getHeaderFrag();
		if (headerFrag != null){
			headerFrag.removeRefreshButton();
		}
		selectTab(activity, mPageData.getDefaultTabIndex());
	}
	
	public void selectTab(FragmentActivity activity, int defaultTabIndex){
		renderUI(activity, defaultTabIndex);
	}
	
	public Fragment getPageFragment() {
		return null;
	}
	
	public String getControllerType() {
		return mPageData.getType();
	}
	
	public BasePageData getPageData() {
		return mPageData;
	}
	
	/**
	 * Render UI by given tab index
	 * @param tabIndex - the tab index to render
	 */
	protected void renderUI(FragmentActivity activity, int tabIndex){
		// The selected tab is recorded even when there is no fragment to show.
		mSelectedTab = tabIndex;
		Fragment pageFragment = getPageFragment();
		
		if (pageFragment != null){
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_TAB_INDEX, tabIndex);
			bundle.putInt(KEY_PAGE_INDEX, mPageIndex);
			pageFragment.setArguments(bundle);
			doFragmentTransition(activity, pageFragment);
		}
	}
	
	protected void doFragmentTransition(FragmentActivity activity, Fragment pageFragment){
		// The back stack is cleared first, so each page change starts without earlier entries.
		clearBackStack(activity);
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		activity.findViewById(R.id.app_content).setVisibility(View.VISIBLE);
		Utils.UI.setTransactionAnimByNav(fragmentTransaction);
		
		ConduitFragAct act = (ConduitFragAct)activity;
		int navType = AppData.getInstance().getNavigationType();
		// navigation types 2, 3 and 4 keep the page on the back stack
		if (navType == 3
				|| navType == 2
				|| navType == 4){
			if (addToBackStack()){
				fragmentTransaction.addToBackStack(null);
			}
		}else {
			fragmentTransaction.hide(act.getWebViewFrag());
			activity.findViewById(R.id.webview_container).setVisibility(View.GONE);
		}
		
		
		fragmentTransaction.replace(R.id.app_content, pageFragment);
		fragmentTransaction.commit();
		
	}
	
	protected void clearBackStack(FragmentActivity activity) {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry; FragmentManager carries out
		// the pop asynchronously.
		activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	/**
	 * A subclass can return false to skip the back-stack entry even in the navigation types that
	 * normally keep one.
	 */
	protected boolean addToBackStack() {
		return true;
	}
}
