/*
 * Holds the app's description, read from the web engine's JSON in the constructor. Missing
 * optional fields fall back to 0, an empty string, false or an empty object, while appLayout and
 * pages must be present. Each page is built as the data class that matches its type. The nested
 * Header, AppLayout and Meta classes read their own parts in the same way, with the same
 * fallbacks.
 */
package com.zalnovio.app.data;

import com.zalnovio.app.PagesRegistery;
import com.zalnovio.app.pages.audio.AudioPageData;
import com.zalnovio.app.pages.webmodule.WebModulePageData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's description as the web engine gives it: navigation, header, layout and pages. The
 * last one built is the one getInstance returns.
 */
public class AppData {
	/**
	 * This is set only at the very end of the constructor, so a description that throws while
	 * being parsed leaves the previous instance in place.
	 */
	private static AppData sInstance;

	private int mNavigationType;
	private String mEulaUrl;
	private Header mHeader;
	private AppLayout mAppLayout;
	private List<BasePageData> mPages;

	public AppData(JSONObject app) throws JSONException {
		// optInt gives 0 when the key is absent. HeaderFragment adds the sliding menu button only
		// for type 4.
		mNavigationType = app.optInt("navigationType");
		mEulaUrl = app.optString("eulaUrl");
		mHeader = new Header(app.optJSONObject("header"));
		// getJSONObject and getJSONArray throw JSONException when the key is absent, so appLayout
		// and pages are required, unlike the opt fields above.
		mAppLayout = new AppLayout(app.getJSONObject("appLayout"));
		mPages = new ArrayList<BasePageData>();
		JSONArray pages = app.getJSONArray("pages");
		for (int i = 0; i < pages.length(); i++) {
			mPages.add(createPageData(pages.getJSONObject(i)));
		}
		sInstance = this;
	}

	/**
	 * The types are compared with PagesRegistery's constants, so a page's data class agrees with
	 * the controller that the registry picks. Any other type, empty included, gets a plain
	 * BasePageData.
	 */
	private static BasePageData createPageData(JSONObject page) throws JSONException {
		String type = page.optString("type");
		if (PagesRegistery.AUDIO_PAGE_TYPE.equals(type)) {
			return new AudioPageData(page);
		}
		if (PagesRegistery.WEB_MODULE_PAGE_TYPE.equals(type)) {
			return new WebModulePageData(page);
		}
		return new BasePageData(page);
	}

	public static AppData getInstance() {
		return sInstance;
	}

	public int getNavigationType() {
		return mNavigationType;
	}

	public String getEulaUrl() {
		return mEulaUrl;
	}

	public Header getHeader() {
		return mHeader;
	}

	public AppLayout getAppLayout() {
		return mAppLayout;
	}

	public List<BasePageData> getPages() {
		return mPages;
	}

	public static class Header {
		private String mContent;

		Header(JSONObject header) {
			// A missing header gives an empty title rather than null.
			mContent = header == null ? "" : header.optString("content");
		}

		public String getContent() {
			return mContent;
		}
	}

	public static class AppLayout {
		private Meta mMeta;
		private String mBackgroundImage;
		private JSONObject mColors;

		AppLayout(JSONObject layout) {
			mMeta = new Meta(layout.optJSONObject("meta"));
			mBackgroundImage = layout.optString("backgroundImage");
			mColors = layout.optJSONObject("colors");
		}

		public Meta getMeta() {
			return mMeta;
		}

		public String getBackgroundImage() {
			return mBackgroundImage;
		}

		/**
		 * When no colors were given, a new empty object is returned, so LayoutParser always gets a
		 * non-null value.
		 */
		public JSONObject getColors() {
			return mColors == null ? new JSONObject() : mColors;
		}
	}

	public static class Meta {
		private boolean mIsRtl;

		Meta(JSONObject meta) {
			// A missing meta object means left-to-right.
			mIsRtl = meta != null && meta.optBoolean("isRtl");
		}

		public boolean isRtl() {
			return mIsRtl;
		}
	}
}
