/*
 * AudioPageData parses a page's JSON in two steps. The base fields go through BasePageData, and
 * then the "items" array becomes Album objects. AudioItemData reads an album's image, author and
 * description, then hands the rest to BaseListData. BaseListData calls parseItem for each track,
 * giving AudioEntry objects that keep their list index. A track's optional "stream" object becomes
 * a Stream holding its URL.
 */
package com.zalnovio.app.pages.audio;

import com.zalnovio.app.data.BaseListData;
import com.zalnovio.app.data.BasePageData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An audio page: its albums (the page's items), each a tab whose data is an AudioItemData.
 */
public class AudioPageData extends BasePageData {
	private List<Album> mItems;

	public AudioPageData(JSONObject page) throws JSONException {
		super(page);
		mItems = new ArrayList<Album>();
		// A missing "items" key gives null; the loop condition checks this, so the album list is
		// just empty.
		JSONArray items = page.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			// A non-object element makes getJSONObject throw, which fails the whole page's
			// constructor.
			mItems.add(new Album(items.getJSONObject(i)));
		}
	}

	public List<Album> getItems() {
		return mItems;
	}

	public static class Album {
		private String mTitle;
		private String mImageUrl;

		Album(JSONObject album) {
			// optString gives an empty string, not null, for a missing title or imageUrl.
			mTitle = album.optString("title");
			mImageUrl = album.optString("imageUrl");
		}

		public String getTitle() {
			return mTitle;
		}

		public String getImageUrl() {
			return mImageUrl;
		}
	}

	/** One album's data: its header and its tracks. */
	public static class AudioItemData extends BaseListData {
		private String mImageUrl;
		private String mAuthor;
		private String mDescription;

		@Override
		protected void parseData(JSONObject data, int requestType) throws JSONException {
			// The header fields are set before the list parsing is handed to BaseListData.
			mImageUrl = data.optString("imageUrl");
			mAuthor = data.optString("author");
			mDescription = data.optString("description");
			super.parseData(data, requestType);
		}

		@Override
		protected Object parseItem(JSONObject item, int index) {
			// The index given here becomes AudioEntry.getIndex, the track's place in the album.
			return new AudioEntry(item, index);
		}

		public String getImageUrl() {
			return mImageUrl;
		}

		public String getAuthor() {
			return mAuthor;
		}

		public String getDescription() {
			return mDescription;
		}
	}

	/** A track; its index is its place in the album's list. */
	public static class AudioEntry {
		private String mTitle;
		private String mBuyLink;
		private Stream mStream;
		private int mIndex;

		AudioEntry(JSONObject entry, int index) {
			mTitle = entry.optString("title");
			mBuyLink = entry.optString("buyLink");
			JSONObject stream = entry.optJSONObject("stream");
			// Stays null for a track with no stream object, so callers of getStream must check for
			// null.
			mStream = stream == null ? null : new Stream(stream);
			mIndex = index;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getBuyLink() {
			return mBuyLink;
		}

		public Stream getStream() {
			return mStream;
		}

		public int getIndex() {
			return mIndex;
		}
	}

	public static class Stream {
		private String mUrl;

		Stream(JSONObject stream) {
			mUrl = stream.optString("url");
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
