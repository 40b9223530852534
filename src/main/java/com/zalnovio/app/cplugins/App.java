package com.zalnovio.app.cplugins;

import com.zalnovio.app.ConduitApp;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.LocalizationManager;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.layout.LayoutParser;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setAppData [app]: the web engine hands over the app's description; the app is filled from it
 * and shown.
 */
public class App extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (!"setAppData".equals(action)) {
			return false;
		}
		JSONObject app = args.getJSONObject(0);
		AppData appData = new AppData(app);
		LocalizationManager.getInstance().setLocalizationData(app.getJSONObject("localization"));
		LayoutApplier.getInstance().setColorAppliersMap(LayoutParser.getInstance().parse(appData.getAppLayout().getColors()));
		final ConduitFragAct activity = (ConduitFragAct) cordova.getActivity();
		((ConduitApp) activity.getApplication()).setAppData(appData);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.showApplication();
			}
		});
		callbackContext.success();
		return true;
	}
}
