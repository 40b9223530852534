/*
 * Application subclass that registers page types and loads settings at startup, holds the shared
 * AppData and the current ads listener, and keeps a static reference to itself so static code can
 * reach the files directory.
 */
package com.zalnovio.app;

import android.app.Application;

import com.zalnovio.app.cplugins.Ads;
import com.zalnovio.app.data.AppData;

import java.io.File;

public class ConduitApp extends Application{
	private AppData m_appData;
	private Ads.AdsListener mAdsListener;
	/**
	 * Set in onCreate and cleared in onTerminate; getFilesDirStat reads it, so it needs onCreate
	 * to have run.
	 */
	private static ConduitApp s_this;
	
	@Override
	public void onCreate() {
		super.onCreate();
		s_this = this;
		PagesRegistery.getInstance().registerPages(this);
		Settings.getInstance().loadSettings(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		s_this = null;
	}
	
	public AppData getAppData() {
		return m_appData;
	}

	public void setAppData(AppData appData) {
		this.m_appData = appData;
	}

	public static File getFilesDirStat() {
		return s_this.getFilesDir();
	}
	
	public Ads.AdsListener getAdsListener() {
		return mAdsListener;
	}
	
	public void setAdsListener(Ads.AdsListener mAdsListener) {
		this.mAdsListener = mAdsListener;
	}
	
}
