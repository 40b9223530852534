// Stand-in for Cordova 2.x's org.apache.cordova.CordovaWebView (no registry serves that API): a WebView
// whose context is the CordovaInterface, with the plugins that res/xml/config.xml names. exec runs a
// plugin action for the page; results go back to the page. When the app's start page loads, the
// web-engine stand-in (www.WebEngine) plays that page.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

import www.WebEngine;

public class CordovaWebView extends WebView {
	private static final String TAG = "CordovaWebView";
	public static final String START_PAGE = "file:///android_asset/www/index.html";

	private final CordovaInterface mCordova;
	private final HashMap<String, String> mPluginClasses = new HashMap<String, String>();
	private final HashMap<String, CordovaPlugin> mPlugins = new HashMap<String, CordovaPlugin>();
	private WebEngine mPage;

	public CordovaWebView(Context context) {
		this(context, null);
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCordova = (CordovaInterface) context;
		loadPlugins();
	}

	private void loadPlugins() {
		int id = getResources().getIdentifier("config", "xml", getContext().getPackageName());
		if (id == 0) {
			return;
		}
		XmlResourceParser xml = getResources().getXml(id);
		try {
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					String name = xml.getAttributeValue(null, "name");
					mPluginClasses.put(name, xml.getAttributeValue(null, "value"));
					if ("true".equals(xml.getAttributeValue(null, "onload"))) {
						getPlugin(name);
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "config.xml", ex);
		} finally {
			xml.close();
		}
	}

	private synchronized CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = mPlugins.get(service);
		String className = mPluginClasses.get(service);
		if (plugin == null && className != null) {
			try {
				plugin = (CordovaPlugin) Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("plugin " + service, e);
			}
			plugin.initialize(mCordova, this);
			mPlugins.put(service, plugin);
		}
		return plugin;
	}

	/** A call of the page's script: runs the plugin's action, or answers an error when there is none. */
	public void exec(String service, String action, String callbackId, String rawArgs) {
		CallbackContext callbackContext = new CallbackContext(callbackId, this);
		CordovaPlugin plugin = getPlugin(service);
		try {
			if (plugin == null || !plugin.execute(action, new JSONArray(rawArgs), callbackContext)) {
				// Cordova answers CLASS_NOT_FOUND_EXCEPTION or INVALID_ACTION status; this stub
				// sends ERROR with a text.
				callbackContext.error("INVALID_ACTION");
			}
		} catch (Exception e) {
			Log.e(TAG, service + "." + action, e);
			callbackContext.error(String.valueOf(e.getMessage()));
		}
	}

	public void sendPluginResult(PluginResult result, String callbackId) {
		if (mPage != null) {
			mPage.onPluginResult(callbackId, result);
		}
	}

	/** A javascript: URL runs as script in the loaded page, as a web view does, with no page events. */
	@Override
	public void loadUrl(String url) {
		if (url.startsWith("javascript:")) {
			evaluateJavascript(url.substring("javascript:".length()), null);
			return;
		}
		super.loadUrl(url);
		if (url.startsWith(START_PAGE)) {
			mPage = new WebEngine(this, url);
			mPage.play();
		}
	}

	public void handlePause(boolean keepRunning) {
		// Plugins get no onPause and keepRunning is ignored, unlike Cordova.
		onPause();
	}

	public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
		onResume();
	}

	public void handleDestroy() {
		mPage = null;
		loadUrl("about:blank");
	}
}
