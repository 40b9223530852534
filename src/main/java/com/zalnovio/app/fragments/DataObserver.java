package com.zalnovio.app.fragments;

/**
 * Told when a tab's data answer comes: resultType 1 is success; requestType 0 is initial data,
 * 1 refresh, 11 next items.
 */
public interface DataObserver {
	/**
	 * This is called on failure too, when the data was not updated, so check resultType first.
	 */
	void onDataChanged(int resultType, int requestType);
}
