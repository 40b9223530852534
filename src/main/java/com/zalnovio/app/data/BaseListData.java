package com.zalnovio.app.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tab whose data is a list that the web engine sends a few items at a time: next items are
 * appended, any other answer replaces the list. isEOF tells that no more items follow.
 */
public abstract class BaseListData extends ItemData {
	public static final int REQUEST_NEXT_ITEMS = 11;

	private final ArrayList<Object> mItems = new ArrayList<Object>();
	private boolean mIsEOF = false;
	private long mLastViewed;

	public List<?> getItems() {
		return mItems;
	}

	public boolean isEOF() {
		return mIsEOF;
	}

	public void setLastViewed(long lastViewed) {
		mLastViewed = lastViewed;
	}

	@Override
	protected void parseData(JSONObject data, int requestType) throws JSONException {
		// Any answer but next items, such as initial data or refresh, replaces the list.
		if (requestType != REQUEST_NEXT_ITEMS) {
			mItems.clear();
		}
		// Without "items", nothing is added; after a replace, the list is left empty.
		JSONArray items = data.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			// index is the size before adding, so with 20 items held, a page of 10 gets indexes 20
			// to 29.
			mItems.add(parseItem(items.getJSONObject(i), mItems.size()));
		}
		// A missing "isEOF" counts as true, so an answer without it ends paging.
		mIsEOF = data.optBoolean("isEOF", true);
	}

	/** One item of the list; index is its place in the whole list. */
	protected abstract Object parseItem(JSONObject item, int index) throws JSONException;
}
