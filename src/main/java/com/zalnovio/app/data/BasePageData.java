/*
 * Reads one page with opt getters only, so a missing field becomes an empty string or 0 and never
 * throws. The tab titles are kept in their JSON order, and the list is empty when there are none.
 */
package com.zalnovio.app.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the app: its id, its type (which PagesRegistery maps to a controller), its label,
 * icon and tabs.
 */
public class BasePageData {
	private String mId;
	private String mType;
	private String mLabel;
	private String mIcon;
	private int mDefaultTabIndex;
	private List<String> mPageTabsTitles;

	public BasePageData(JSONObject page) {
		mId = page.optString("id");
		mType = page.optString("type");
		mLabel = page.optString("label");
		mIcon = page.optString("icon");
		mDefaultTabIndex = page.optInt("defaultTabIndex");
		mPageTabsTitles = new ArrayList<String>();
		JSONArray titles = page.optJSONArray("pageTabsTitles");
		// The null check is part of the loop condition, so an absent pageTabsTitles array leaves
		// the list empty.
		for (int i = 0; titles != null && i < titles.length(); i++) {
			mPageTabsTitles.add(titles.optString(i));
		}
	}

	public String getId() {
		return mId;
	}

	public String getType() {
		return mType;
	}

	public String getLabel() {
		return mLabel;
	}

	public String getIcon() {
		return mIcon;
	}

	public int getDefaultTabIndex() {
		return mDefaultTabIndex;
	}

	public List<String> getPageTabsTitles() {
		return mPageTabsTitles;
	}
}
