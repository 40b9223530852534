package com.zalnovio.app.data;

import com.zalnovio.app.fragments.DataObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of one page tab, as the web engine sends it through PagesManager. It keeps the
 * CallbackContext of the engine's last answer for the tab's later requests, and tells its
 * observers of each answer.
 */
public abstract class ItemData {
	public static final int RESULT_SUCCESS = 1;

	/**
	 * A copy-on-write list lets observers add or remove themselves while setData is notifying
	 * them.
	 */
	private final List<DataObserver> mObservers = new CopyOnWriteArrayList<DataObserver>();
	private CallbackContext mCallbackContext;
	private boolean mRefreshNeeded;
	private String mPageId;
	private int mTabIndex;

	public CallbackContext getCallbackContext() {
		return mCallbackContext;
	}

	/** True when the last answer was a failure, so the data should be asked for again. */
	public boolean isRefreshNeeded() {
		return mRefreshNeeded;
	}

	public void addListener(DataObserver observer) {
		// Each observer is added only once.
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void removeListener(DataObserver observer) {
		mObservers.remove(observer);
	}

	public String getPageId() {
		return mPageId;
	}

	public int getTabIndex() {
		return mTabIndex;
	}

	/**
	 * PagesManager sets this before registering the tab, so answers and later requests use the
	 * same page and tab.
	 */
	public void setPageTab(String pageId, int tabIndex) {
		mPageId = pageId;
		mTabIndex = tabIndex;
	}

	/** An answer of the web engine: the data is taken on success, then the observers are told. */
	public void setData(CallbackContext callbackContext, int resultType, int requestType, JSONObject data) throws JSONException {
		// The callback is kept even on failure, so the tab's next request goes through the channel
		// of the latest answer.
		mCallbackContext = callbackContext;
		// Any result other than 1 is a failure. The data is not parsed and the previous data
		// stays.
		mRefreshNeeded = resultType != RESULT_SUCCESS;
		if (resultType == RESULT_SUCCESS) {
			parseData(data, requestType);
		}
		// Observers are told on failure too, with its resultType.
		for (DataObserver observer : mObservers) {
			observer.onDataChanged(resultType, requestType);
		}
	}

	protected abstract void parseData(JSONObject data, int requestType) throws JSONException;
}
