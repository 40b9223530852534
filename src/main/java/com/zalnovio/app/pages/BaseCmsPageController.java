/*
 * Adds per-tab item data to the base page controller. The constructor builds one ItemData per tab
 * title through the subclass's createItemData. selectTab asks PagesManager to fill that tab's data
 * and then renders it. onItemClicked replaces the content area with the subclass's detail fragment
 * and passes it the page, tab and item indexes.
 */
package com.zalnovio.app.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zalnovio.app.PagesManager;
import com.zalnovio.app.R;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.data.ItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * This class extends BasePageController but also holds 
 * the item data of each tab of a cms page.
 */
public abstract class BaseCmsPageController extends BasePageController {
	public static final String KEY_ITEM_INDEX = "item_index";

	protected List<ItemData> mItemsLists;
		
	public BaseCmsPageController(BasePageData pageData, Context context) {
		super(pageData, context);
		mItemsLists = new ArrayList<ItemData>();
		// The number of tabs is the size of the tab-title list, and a position in mItemsLists
		// equals its tab index.
		int tabNumber = pageData.getPageTabsTitles().size();
		
		for (int i=0; i<tabNumber; i++){
			// createItemData runs inside this constructor, before the subclass's own field
			// initializers have run.
			mItemsLists.add(i, createItemData(i));
		}
	}
	
	@Override
	public void selectTab(FragmentActivity activity, int tabIndex) {
		// An index at or beyond the tab count is ignored: no data is requested and nothing is
		// rendered.
		if(mItemsLists.size() > tabIndex){
			PagesManager.getInstance().requestPageInitialData(tabIndex, mPageData.getId(), mItemsLists.get(tabIndex));
			renderUI(activity, tabIndex);
		}
	}
	
	public ItemData getTabData(int tabIndex) {
		return mItemsLists.get(tabIndex);
	}
	
	public void onItemClicked(FragmentActivity activity, int itemIndex, boolean addSelectedTab){
		
		Fragment pageDetailFrag = getPageDetailFragment();
		
		if (pageDetailFrag != null){
			
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_PAGE_INDEX, mPageIndex);
			// Passes -1 instead of the selected tab when the caller asks not to include it.
			bundle.putInt(KEY_TAB_INDEX, addSelectedTab ? mSelectedTab : -1);
			bundle.putInt(KEY_ITEM_INDEX, itemIndex);
			pageDetailFrag.setArguments(bundle);
			FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
			// In right-to-left layouts the slide directions are swapped, so enter and exit mirror
			// the left-to-right case.
			if (AppData.getInstance().getAppLayout().getMeta().isRtl()){
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
			}else{
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			}
			fragmentTransaction.replace(R.id.app_content, pageDetailFrag);
			// Pushed on the back stack so that Back pops the detail fragment.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}
	
	/**
	 * Returning null makes onItemClicked do nothing; subclasses supply the fragment.
	 */
	public Fragment getPageDetailFragment() {
		return null;
	}
	
	protected abstract ItemData createItemData(int tabIndex);
}
