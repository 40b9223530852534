package com.zalnovio.app.pages.webmodule;

import com.zalnovio.app.data.BasePageData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web-module page: each tab is a link, shown in the app or in the external browser.
 */
public class WebModulePageData extends BasePageData {
	private List<WebModuleTab> mTabs;

	public WebModulePageData(JSONObject page) throws JSONException {
		super(page);
		mTabs = new ArrayList<WebModuleTab>();
		// Without a "tabs" array the page has no tabs, and getTab returns null for every index.
		JSONArray tabs = page.optJSONArray("tabs");
		for (int i = 0; tabs != null && i < tabs.length(); i++) {
			mTabs.add(new WebModuleTab(tabs.getJSONObject(i)));
		}
	}

	/** The tab at that index, or null when there is none. */
	public WebModuleTab getTab(int index) {
		return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
	}

	public static class WebModuleTab {
		private String mLink;
		private String mType;
		private boolean mOpenInExternalBrowser;

		WebModuleTab(JSONObject tab) {
			mLink = tab.optString("link");
			// The type is null when absent, unlike the link.
			mType = tab.optString("type", null);
			// false when absent, so the link then shows in the app.
			mOpenInExternalBrowser = tab.optBoolean("openInExternalBrowser");
		}

		public String getLink() {
			return mLink;
		}

		public String getType() {
			return mType;
		}

		public boolean getOpenInExternalBrowser() {
			return mOpenInExternalBrowser;
		}
	}
}
