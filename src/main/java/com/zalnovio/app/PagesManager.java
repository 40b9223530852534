package com.zalnovio.app;

import com.zalnovio.app.data.BaseListData;
import com.zalnovio.app.data.ItemData;

import java.util.HashMap;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pages' channel to the web engine. Requests go as JSON on a CallbackContext: the one that the
 * Pages plugin's listen call keeps, or the one of the tab's last answer. The answers come back
 * through the Pages plugin's setData and go to the tab's ItemData.
 */
public class PagesManager {
	/**
	 * The request types go in a request's "requestType"; an answer brings the same number back to
	 * ItemData.setData.
	 */
	public static final int REQUEST_INITIAL_DATA = 0;
	public static final int REQUEST_REFRESH = 1;
	/**
	 * This shares its value, 11, with BaseListData, which appends to the list instead of replacing
	 * it only for this type.
	 */
	public static final int REQUEST_NEXT_ITEMS = BaseListData.REQUEST_NEXT_ITEMS;

	private static PagesManager sInstance;
	private CallbackContext mListenCallback;
	private final HashMap<String, ItemData> mTabsData = new HashMap<String, ItemData>();

	public static synchronized PagesManager getInstance() {
		if (sInstance == null) {
			sInstance = new PagesManager();
		}
		return sInstance;
	}

	/**
	 * Each listen call replaces the channel; there is no other way to clear it.
	 */
	public void setListenCallback(CallbackContext callbackContext) {
		mListenCallback = callbackContext;
	}

	/**
	 * The tab is keyed as "pageId/tabIndex". A second call for the same tab replaces the ItemData
	 * that answers go to.
	 */
	public void requestPageInitialData(int tabIndex, String pageId, ItemData itemData) {
		itemData.setPageTab(pageId, tabIndex);
		synchronized (mTabsData) {
			mTabsData.put(pageId + "/" + tabIndex, itemData);
		}
		// If no listen call has come yet, the request is dropped.
		send(mListenCallback, request("getData", pageId, tabIndex, REQUEST_INITIAL_DATA));
	}

	public void refreshPageTab(CallbackContext callbackContext, ItemData itemData) {
		send(callbackContext, request("getData", itemData.getPageId(), itemData.getTabIndex(), REQUEST_REFRESH));
	}

	public void getNextItems(CallbackContext callbackContext, BaseListData listData) {
		JSONObject request = request("getData", listData.getPageId(), listData.getTabIndex(), REQUEST_NEXT_ITEMS);
		try {
			// "from" is the number of items already held: with 20 items, the next page starts at
			// 20.
			request.put("from", listData.getItems().size());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		send(callbackContext, request);
	}

	/** Tells the web engine which page is shown; it shows web pages in the shared web view. */
	public void selectPage(int tabIndex, String pageId, ItemData itemData) {
		send(mListenCallback, request("selectPage", pageId, tabIndex, -1));
	}

	/** An answer of the web engine for a tab, with the CallbackContext of the call that carried it. */
	public void setData(String pageId, int tabIndex, int requestType, int resultType, JSONObject data,
			CallbackContext callbackContext) throws JSONException {
		ItemData itemData;
		synchronized (mTabsData) {
			itemData = mTabsData.get(pageId + "/" + tabIndex);
		}
		// Answers for a tab that was never requested are dropped.
		if (itemData != null) {
			itemData.setData(callbackContext, resultType, requestType, data);
		}
	}

	private static JSONObject request(String action, String pageId, int tabIndex, int requestType) {
		JSONObject request = new JSONObject();
		try {
			request.put("action", action);
			request.put("pageId", pageId);
			request.put("tabIndex", tabIndex);
			// A negative type, such as selectPage's -1, leaves "requestType" out.
			if (requestType >= 0) {
				request.put("requestType", requestType);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return request;
	}

	private void send(CallbackContext callbackContext, JSONObject request) {
		// A null callback falls back to the listen channel; if both are null, nothing is sent.
		CallbackContext channel = callbackContext != null ? callbackContext : mListenCallback;
		if (channel != null) {
			PluginResult result = new PluginResult(PluginResult.Status.OK, request);
			// Keeping the callback leaves the web side's channel open, so later requests can use
			// it too.
			result.setKeepCallback(true);
			channel.sendPluginResult(result);
		}
	}
}
