package com.zalnovio.app;

import android.content.Context;

import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.pages.WebPageController;
import com.zalnovio.app.pages.audio.AudioController;
import com.zalnovio.app.pages.webmodule.WebModuleController;

import java.util.HashMap;

/**
 * Maps a page's type to the controller class that shows it; a type that is not registered is a
 * web page, shown by the web engine in the shared web view.
 */
public class PagesRegistery {
	/**
	 * AppData.createPageData picks the page data class by these same constants, so a new type must
	 * be added in both places.
	 */
	public static final String AUDIO_PAGE_TYPE = "30be1358-8b36-4d22-b6d2-50c38f4246c4";
	public static final String WEB_MODULE_PAGE_TYPE = "web_module";

	private static PagesRegistery sInstance;
	private final HashMap<String, Class<? extends BasePageController>> mControllers =
			new HashMap<String, Class<? extends BasePageController>>();

	public static PagesRegistery getInstance() {
		if (sInstance == null) {
			sInstance = new PagesRegistery();
		}
		return sInstance;
	}

	/**
	 * Registering a type again replaces its class.
	 */
	public void registerPages(Context context) {
		mControllers.put(AUDIO_PAGE_TYPE, AudioController.class);
		mControllers.put(WEB_MODULE_PAGE_TYPE, WebModuleController.class);
	}

	public BasePageController getPageController(BasePageData pageData, Context context) {
		// A type that is not registered, including any before registerPages has run, gets a
		// WebPageController.
		Class<? extends BasePageController> controller = mControllers.get(pageData.getType());
		if (controller == null) {
			return new WebPageController(pageData, context);
		}
		try {
			// Only a public constructor taking exactly (BasePageData, Context) is found. Any
			// failure becomes an IllegalStateException naming the type.
			return controller.getConstructor(BasePageData.class, Context.class).newInstance(pageData, context);
		} catch (Exception e) {
			throw new IllegalStateException("controller for " + pageData.getType(), e);
		}
	}
}
