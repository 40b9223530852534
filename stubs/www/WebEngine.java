// Stand-in for the web engine: the script of the app's start page and the server behind it, which
// are not in this repo (Robolectric's WebView runs no script). It plays that page on the native
// bridge: reads the app's JSON (the file that the system property webengine.app names, else the
// sample www/sample-app.json beside this file), listens on the Pages plugin, hands the app to the
// App plugin, shows the file's ads through the Ads plugin, and answers PagesManager's requests
// from the pages' "tabsData" a few items at a time, after a short delay as a server would.
package www;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebEngine {
	public static final String APP_FILE_PROPERTY = "webengine.app";
	public static final int PAGE_SIZE = 3;
	public static final long ANSWER_DELAY_MS = 100;
	private static final String TAG = "WebEngine";

	/** What the page was told, in order: "service.action [args]" and "callbackId <- message". */
	public static final List<String> sLog = new ArrayList<String>();

	private final CordovaWebView mWebView;
	private final String mUrl;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final HashMap<String, Boolean> mPagesCallbacks = new HashMap<String, Boolean>();
	private JSONObject mApp;
	private int mNextCallbackId;

	public WebEngine(CordovaWebView webView, String url) {
		mWebView = webView;
		mUrl = url;
	}

	public void play() {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					mApp = new JSONObject(readApp());
					log("load " + mUrl);
					exec("Pages", "listen", new JSONArray(), true);
					exec("Push", "listen", new JSONArray(), false);
					exec("App", "setAppData", new JSONArray().put(mApp), false);
					JSONObject ad = mApp.optJSONObject("ad");
					if (ad != null) {
						exec("Ads", "show", new JSONArray().put(ad.getInt("displayType")).put(ad.getString("content")), false);
					}
					JSONObject fullScreenAd = mApp.optJSONObject("fullScreenAd");
					if (fullScreenAd != null) {
						exec("Ads", "showFullScreen", new JSONArray().put(fullScreenAd.getString("imgUrl"))
								.put(fullScreenAd.getLong("activePeriod")), false);
					}
				} catch (Exception e) {
					Log.e(TAG, "play", e);
				}
			}
		});
	}

	private static String readApp() throws IOException {
		String path = System.getProperty(APP_FILE_PROPERTY);
		InputStream in = path == null || path.length() == 0
				? WebEngine.class.getResourceAsStream("sample-app.json") : new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private synchronized String exec(String service, String action, JSONArray args, boolean pagesChannel) {
		String callbackId = service + (++mNextCallbackId);
		mPagesCallbacks.put(callbackId, pagesChannel);
		log(service + "." + action + " " + (args.length() > 0 && args.opt(0) == mApp ? "[app]" : args.toString()));
		mWebView.exec(service, action, callbackId, args.toString());
		return callbackId;
	}

	private static void log(String line) {
		synchronized (sLog) {
			sLog.add(line);
		}
	}

	/** A result that a plugin sends back to the page. */
	public void onPluginResult(String callbackId, PluginResult result) {
		log(callbackId + " <- " + result.getStatus() + " " + result.getMessage());
		Boolean pagesChannel;
		synchronized (this) {
			pagesChannel = mPagesCallbacks.get(callbackId);
		}
		if (pagesChannel != null && pagesChannel && result.getMessage() instanceof JSONObject) {
			final JSONObject request = (JSONObject) result.getMessage();
			if (request.has("requestType")) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						answer(request);
					}
				}, ANSWER_DELAY_MS);
			}
		}
	}

	private void answer(JSONObject request) {
		try {
			String pageId = request.getString("pageId");
			int tabIndex = request.getInt("tabIndex");
			int requestType = request.getInt("requestType");
			JSONObject tab = findTab(pageId, tabIndex);
			JSONObject data = new JSONObject();
			int resultType = 0;
			if (tab != null) {
				resultType = 1;
				JSONArray items = tab.optJSONArray("items");
				int from = requestType == 11 ? request.optInt("from", 0) : 0;
				int to = items == null ? 0 : Math.min(items.length(), from + PAGE_SIZE);
				JSONArray slice = new JSONArray();
				for (int i = from; i < to; i++) {
					slice.put(items.get(i));
				}
				for (java.util.Iterator<?> keys = tab.keys(); keys.hasNext();) {
					String key = (String) keys.next();
					data.put(key, tab.get(key));
				}
				data.put("items", slice);
				data.put("isEOF", items == null || to >= items.length());
			}
			exec("Pages", "setData", new JSONArray().put(pageId).put(tabIndex).put(requestType).put(resultType).put(data), true);
		} catch (JSONException e) {
			Log.e(TAG, "answer", e);
		}
	}

	private JSONObject findTab(String pageId, int tabIndex) {
		JSONArray pages = mApp.optJSONArray("pages");
		for (int i = 0; pages != null && i < pages.length(); i++) {
			JSONObject page = pages.optJSONObject(i);
			if (pageId.equals(page.optString("id"))) {
				JSONArray tabs = page.optJSONArray("tabsData");
				return tabs == null ? null : tabs.optJSONObject(tabIndex);
			}
		}
		return null;
	}
}
