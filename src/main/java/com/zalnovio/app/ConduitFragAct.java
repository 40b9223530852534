/*
 * Main activity that hosts a Cordova web view fragment behind a splash dialog and, once
 * showApplication runs, builds the native shell around it: header, page controllers, colors,
 * background, navigation and optional music controls. onCreate sets up the image loader and a
 * soft-keyboard watch, then loads the web view hidden, from a bundled page or an intent URL.
 * showApplication only does its work while the activity is resumed; otherwise it sets a flag that
 * onResume replays. The navigation type from AppData selects tabs, list, grid or a sliding menu,
 * and onPageClicked sends a page index to both the tabs fragment and the matching entry of
 * mPageControllers. The activity also serves as the CordovaInterface, forwarding to the web view
 * fragment or the registered plugin, and as the ads listener while resumed.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalnovio.app.cplugins.Ads;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.fragments.AdsFragment;
import com.zalnovio.app.fragments.AppWebViewFragment;
import com.zalnovio.app.fragments.HeaderFragment;
import com.zalnovio.app.fragments.nav.GridFragment;
import com.zalnovio.app.fragments.nav.ListNavigationFragment;
import com.zalnovio.app.fragments.nav.NavigationListener;
import com.zalnovio.app.fragments.nav.SlidingMenuAdapter;
import com.zalnovio.app.fragments.nav.TabsFragment;
import com.zalnovio.app.gallery.PhotoGalleryActivity;
import com.zalnovio.app.internalbrowser.InternalBrowserActivity;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.pages.audio.AudioController;
import com.zalnovio.app.pages.audio.AudioPanelFragment;
import com.zalnovio.app.pages.audio.AudioService;
import com.zalnovio.app.pages.facebook.FacebookRequest;
import com.zalnovio.app.pages.inbox.InputBoxFrag;
import com.zalnovio.app.pages.map.MapFragment;
import com.zalnovio.app.social.LinkedInSocialProvider;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

public class ConduitFragAct extends FragmentActivity implements Ads.AdsListener, NavigationListener, CordovaInterface {
	
	/**
	 * Request code that onActivityResult sends to FacebookRequest instead of the Cordova plugin
	 * callback.
	 */
	public static final int FACEBOOK_ACTIVITY_CODE = 32665;
	private Dialog mSplashDialog;
	private SlidingMenu mSlidingMenu;
	/**
	 * Receives every activity result except the Facebook one; each setActivityResultCallback or
	 * startActivityForResult call replaces it, so only the latest requester is notified.
	 */
	private CordovaPlugin mActivityResultCallback;
	/**
	 * One controller per AppData page, in the same order, so a page index is also an index here;
	 * null until showApplication builds it.
	 */
	private ArrayList<BasePageController> mPageControllers;
	private static LinkedInSocialProvider mLinkedInSocialProvider;
	/**
	 * First page opened by sliding-menu navigation, passed through initialPageIndex.
	 */
	public static int INIT_PAGE_INDEX = 0;
	
	/**
	 * True only between onResume and onPause; showApplication defers while it is false.
	 */
	private boolean mIsActive = false;
	/**
	 * Records a showApplication call that arrived while inactive, so onResume can replay it.
	 */
	private boolean mShouldShowAppOnResume = false;
	/**
	 * Inflated once in onCreate and handed out by getMapRoot; it is not attached to the content
	 * view here.
	 */
	private RelativeLayout mMapRoot;
	private InputBoxFrag.InputBoxListener mInputBoxListener;

	/**
	 * Called from the global layout listener on every layout pass that finds no keyboard, not only
	 * when the keyboard closes.
	 */
	private SoftKeyboardListener mSoftKeyboardListener = null ;
	private AppWebViewFragment mCordovaWvFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.init(this);
		final View contentView = getLayoutInflater().inflate(R.layout.main, null);
		setContentView(contentView);
		// Soft keyboard listener
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {

		        Rect r = new Rect();
		        contentView.getWindowVisibleDisplayFrame(r);

		        // The visible frame shrinks while the keyboard is up, so root height minus frame
		        // height estimates the keyboard height; e.g. a root of 1920 and a frame of 1000
		        // gives 920, which counts as visible.
		        int heightDiff = contentView.getRootView().getHeight() - (r.bottom - r.top);
		        boolean softKeyboardVisible = heightDiff > 100; // if more than 100 pixels, its probably a keyboard...
		        // No change detection is done here, so the listener may fire many times in a row.
		        if (!softKeyboardVisible && mSoftKeyboardListener != null){
		        	mSoftKeyboardListener.onKeyboardHidden();
		        }
		    }
		});
		
		//ImageLoader config
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		        .threadPriority(Thread.NORM_PRIORITY - 2)
		        .memoryCacheSize(2 * 1024 * 1024)
		        .denyCacheImageMultipleSizesInMemory()
		        .discCacheFileNameGenerator(new Md5FileNameGenerator())
		        .imageDownloader(new BaseImageDownloader(getApplicationContext()))
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
		        .enableLogging()
		        .build();
		// The loader is configured before any fragment or ad can ask for images: a 2 MB memory
		// cache, one cached size per image, MD5-named disc files, newest requests served first,
		// and threads below normal priority.
		ImageLoader.getInstance().init(config);
		
		// The splash covers the window until showApplication or closeApp removes it.
		showSplashScreen();
		
		//Initialize the webview
        String url = "file:///android_asset/www/index.html";
		// The default URL is the bundled index page, with appId appended as a query parameter when
		// it is given; e.g. appId abc gives index.html?appId=abc. A url extra replaces the whole
		// URL, appId included.
		String appId = getIntent().getStringExtra("appId");
		if (appId != null) {
			url += "?appId=" + appId;
		}
		String overrideUrl = getIntent().getStringExtra("url");
		if (overrideUrl != null) {
			url = overrideUrl;
		}
		mCordovaWvFragment = AppWebViewFragment.createFragment(url);
		//Hide the webviewfragment until the app is ready to be shown.
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// The fragment stays in the activity for its whole life; the CordovaInterface methods
		// below forward to it.
		trans.add(R.id.webview_container, mCordovaWvFragment);
		trans.hide(mCordovaWvFragment);
		trans.commit();
		
		mMapRoot = (RelativeLayout)getLayoutInflater().inflate(R.layout.map_view, null);
	}
	
	/**
	 * Dismisses the splash before finishing so the dialog does not outlive its window; the
	 * splash's cancel listener also ends up here.
	 */
	public void closeApp(){
		removeSplashScreen();
		finish();
	}
	
	private void showSplashScreen(){
		
		ImageView root = new ImageView(this);
		root.setBackgroundColor(Color.BLACK);
		root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));
		  
		root.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Resolves the splash drawable by name at runtime; getIdentifier yields 0 when no drawable
		// has that name.
		int id = getResources().getIdentifier("drawable/splash_screen", null, getPackageName());
		        
		root.setImageResource(id);

		mSplashDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		
		 // The dialog copies the activity's fullscreen flag so that showing it does not bring the
		 // status bar back.
		 if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			 mSplashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	     }
		 mSplashDialog.setContentView(root);
		 // Cancelling the splash, e.g. with the back key, closes the whole app instead of skipping
		 // to it.
		 mSplashDialog.setCancelable(true);
		 mSplashDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			 public void onCancel(DialogInterface dialog) {
				 closeApp();
			 }
		 });
		 mSplashDialog.show();
		 
	}
	
	private void removeSplashScreen() {
		// The field is cleared only when the dialog was showing; calls after that do nothing.
		if (mSplashDialog != null && mSplashDialog.isShowing()) {
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
	}
	
	private void showMusicControls(){
		// replace rather than add, so repeated calls still leave a single audio panel in the
		// container.
		FragmentTransaction musicTransaction = getSupportFragmentManager().beginTransaction(); 
		Fragment musicFragment = new AudioPanelFragment();
		musicTransaction.replace(R.id.music_layout_container, musicFragment); 
		musicTransaction.commit();
	}
	
	private void createPageControllers() {
		mPageControllers = new ArrayList<BasePageController>();
		// The registry builds one controller per page in AppData order, which keeps navigation
		// positions and controller indexes aligned.
		List<BasePageData> pages = AppData.getInstance().getPages();
		for (BasePageData pageData : pages) {
			mPageControllers.add(PagesRegistery.getInstance().getPageController(pageData, this));
		}
	}
	
	private void setNavigationView(){
		int type = AppData.getInstance().getNavigationType();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment nFrag = null;
		// Only cases 2 and 3 use the transaction begun above, and it is committed only for them;
		// tabs and the sliding menu run their own setup, and any other type adds no navigation.
		switch (type){
			case 0: // bottom tabs
				setTabsNavigation(R.id.bottom_tabs_container);
			break;
			case 1: // top tabs
				setTabsNavigation(R.id.top_tabs_container);
			break;
			case 2: // list
				nFrag = new ListNavigationFragment();
			break;
			case 3: // grid
				nFrag = new GridFragment();
			break;
			case 4: // sliding menu
				setSlidingMenu();
				break;
		
			default:
				break;
		}
		if (nFrag != null){
			ft.replace(R.id.app_content, nFrag);
			ft.commit();
		}
	}
	private void setSlidingMenu() {
		
		mSlidingMenu = new SlidingMenu(this);
		// The menu slides in from the left, opens by a drag from the edge margin, and leaves 100
		// px of content showing when open.
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setShadowWidth(10);
        mSlidingMenu.setBehindOffset(100);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        
        boolean isRtl = AppData.getInstance().getAppLayout().getMeta().isRtl();
        int resId = isRtl ?  R.layout.sliding_menu_list_item_view_rtl : R.layout.sliding_menu_list_item_view_ltr;
        LinearLayout root = (LinearLayout)getLayoutInflater().inflate(R.layout.sliding_menu_list_layout, null, false);
        // The adapter is built from the same page list as mPageControllers, so a row position is a
        // valid page index.
        SlidingMenuAdapter adapter = new SlidingMenuAdapter(getActivity() , resId ,R.id.list_item_text , 
        		AppData.getInstance().getPages() , Utils.LIST_PLACEMENT);
        ListView listView = (ListView)root.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pageIndex,
									long id) {
				
				onPageClicked(pageIndex);
				// Closes the menu after the page is opened.
				mSlidingMenu.toggle(true);
				
			}
		});
        listView.setAdapter(adapter);
		
		LayoutApplier.getInstance().applyColors(root);
		
		mSlidingMenu.setMenu(root);
		// With a sliding menu there is no tab bar or grid to pick the first page, so it is opened
		// here.
		onPageClicked(initialPageIndex(INIT_PAGE_INDEX));

	}

	private void setTabsNavigation(int containerId) {
		TabsFragment tabsFrag = new TabsFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// onPageClicked later finds this fragment by the same container id to mark the selected
		// tab.
		ft.add(containerId, tabsFrag);
		ft.commit();
	}

	private void setBackgroundImage() {
		AQuery aq = new AQuery(this);
		// AQuery loads the layout's background image into the background view.
		aq.id(findViewById(R.id.background_img)).image(AppData.getInstance().getAppLayout().getBackgroundImage());
	}

	@Override
	public void onNewAd(int type, String content) {
		// An ads fragment already in the container gets the new ad directly; otherwise one is
		// created with the display type and content as arguments. ConduitApp holds this activity
		// as the listener only between onResume and onPause.
		Fragment adsFrag = getSupportFragmentManager().findFragmentById(R.id.ads_container);
		if (adsFrag != null){
			((AdsFragment)adsFrag).onNewAd(type, content);
		}
		else{
			Bundle bundle = new Bundle();
			bundle.putInt(Ads.DISPLAY_TYPE, type);
			bundle.putString("content", content);
			Fragment adsFragment = new AdsFragment();
			adsFragment.setArguments(bundle);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.ads_container, adsFragment);
			ft.commit();
		}
	}

	@Override
	protected void onDestroy() {
		 // make sure to unbind
		unBindAudio();
		super.onDestroy();
	}
	
	public RelativeLayout getMapRoot(){
		return mMapRoot;
	}

	private void unBindAudio() {
		// Does nothing if showApplication never built the controllers. Controllers are matched by
		// their type string, and only the audio one is cast and unbound.
		if (mPageControllers != null) {
			for (BasePageController controller : mPageControllers) {
				if (controller.getControllerType().equals("30be1358-8b36-4d22-b6d2-50c38f4246c4")) {
					((AudioController) controller).unbindAudioService(this);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Exceptions from the plugin are caught and logged so that a failing plugin does not crash
	    // the activity.
	    if (requestCode == FACEBOOK_ACTIVITY_CODE) {
	    	FacebookRequest.getInstance().onAuthrizationDone(requestCode, resultCode, data);
	    }
	    else{
	    	if (mActivityResultCallback != null) {
				try {
					mActivityResultCallback.onActivityResult(requestCode, resultCode, data);
				} catch (Exception e) {
					Log.e(ConduitFragAct.class.getName(), "onActivityResult", e);
				}
			}
	    }
	}

	/**
	 * With tab navigation (types 0 and 1) the tabs fragment marks the page before its controller
	 * is asked to show it; other types only call the controller. This relies on showApplication
	 * having built mPageControllers and, for tabs, on the tabs fragment being in its container;
	 * the index must fall inside the page list.
	 */
	public void onPageClicked(int pageIndex) {
		int type = AppData.getInstance().getNavigationType();
		int containerId = -1;
		if (type == 1){
			containerId = R.id.top_tabs_container;
		}
		else if (type == 0){
			containerId = R.id.bottom_tabs_container;
		}
		if (containerId != -1){
			TabsFragment tabsFrag = (TabsFragment)getSupportFragmentManager().findFragmentById(containerId);
			tabsFrag.selectPage(pageIndex);
		}
		mPageControllers.get(pageIndex).selectPage(this);
	}

	public BasePageController getController(int index){
		return mPageControllers.get(index);
	}
	
	public void showGallery(int selectedIndex, String[] imgUrls, String[] titles, String[] timeArr, 
			String[] shareTitles, String[] shareSubjects, String[] shareTexts){

		// The selected index and each array go to the gallery as extras under fixed names.
		Intent intent = new Intent(this, PhotoGalleryActivity.class);
		intent.putExtra("SelectedImageIndex", selectedIndex);
		intent.putExtra("ImageUrls", imgUrls);
		
		intent.putExtra("Titles", titles);
		intent.putExtra("TimesArr", timeArr);
		intent.putExtra("ShareInfoTitles", shareTitles);
		intent.putExtra("ShareInfoSubjects", shareSubjects);
		intent.putExtra("ShareInfoTexts", shareTexts);
		startActivity(intent);
	}

	public void openInternalBrowser(String url, boolean hideUrl) {
		Intent internalBrowserIntent = new Intent(this, InternalBrowserActivity.class);
		internalBrowserIntent.putExtra("url", url);
		// hideUrl is sent under the nav-bar key.
		internalBrowserIntent.putExtra("is_hide_nav_bar", hideUrl);
		startActivity(internalBrowserIntent);
		
	}

	public boolean isSelectable(int position) {
		// Two controller types, compared by their type strings, are not selectable; every other
		// type is.
		String type = mPageControllers.get(position).getControllerType();
		if ("308af5fa-e91b-d7e7-1926-acfea8f266dc".equals(type) || "ec79d314-f6aa-f396-a651-3f9b3344dd99".equals(type)){
			return false;
		}
		return true;
	}
	/* CordovaInterface implementation */
	
	@Override
	@Deprecated
	public void cancelLoadUrl() {
		// Cordova calls forward to the web view fragment created in onCreate.
		mCordovaWvFragment.cancelLoadUrl();
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	@Deprecated
	public Context getContext() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return mCordovaWvFragment.onMessage(id, data);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin callback) {
		// Replaces any earlier plugin, so only the most recent requester gets onActivityResult.
		mActivityResultCallback = callback;
		
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		mActivityResultCallback = command;
        super.startActivityForResult(intent, requestCode);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// State is intentionally not saved.
	}

	public void showApplication() {
		// Deferring while paused keeps fragment commits out of the paused state. When active,
		// order matters: the splash goes first, controllers are built before navigation because
		// the sliding menu opens a page at once, and colors are applied before the container is
		// made visible.
		if (!mIsActive) {
			mShouldShowAppOnResume = true;
		}
		else{
			removeSplashScreen();
			showHeader();
			createPageControllers();
			LayoutApplier.getInstance().applyColors(findViewById(R.id.application));
			setBackgroundImage();
			setNavigationView();
			findViewById(R.id.application).setVisibility(View.VISIBLE);
			// Music controls appear only when the launching intent carries the music flag set to
			// true.
			boolean musicOn = getIntent().getBooleanExtra(AudioService.MUSIC_INTENT, false);
			if(musicOn){
				showMusicControls();
			}
		}
	}

	private void showHeader() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		HeaderFragment header = new HeaderFragment();
		ft.replace(R.id.header_container, header);
		ft.commit();
	}
	
	public HeaderFragment getHeaderFrag(){
		// Null until showApplication has added the header.
		return (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header_container);
	}
	
	
	@Override
	public ExecutorService getThreadPool() {
		return mCordovaWvFragment.getThreadPool();
	}

	public void backButtonClicked(){
		// Pops one back-stack entry, such as a map opened by showMap, and finishes the activity
		// once the stack is empty.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0){
			getSupportFragmentManager().popBackStack();
		}
		else{
			finish();
		}
	}
	
	public AppWebViewFragment getWebViewFrag() {
		return mCordovaWvFragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Only the settings item is handled here; it opens the settings screen with the EULA URL.
		if(item.getItemId() == R.id.menu_settings) {
	        Intent settingsScreenIntent = new Intent(ConduitFragAct.this, SettingsScreen.class);
	        settingsScreenIntent.putExtra("eulaUrl", AppData.getInstance().getEulaUrl());
	        startActivity(settingsScreenIntent);
	        result = true;
	    }
		else {
	        result = super.onOptionsItemSelected(item);
	    }
		
		return result;
	}

	public void showFullScreenAd(String imgUrl, long activePeriod, final CallbackContext callback) {
		// The image shows in a fullscreen dialog that closes itself after activePeriod
		// milliseconds. The callback succeeds on a tap or a cancel; the timed close alone never
		// calls it, because dismiss does not fire the cancel listener.
		Display display = getWindowManager().getDefaultDisplay();

		LinearLayout root = new LinearLayout(this);
		// The minimum size from the display makes the black backdrop fill the screen even before
		// the image loads.
		root.setMinimumHeight(display.getHeight());
		root.setMinimumWidth(display.getWidth());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));
		
		ImageView imgView = new ImageView(this);
		imgView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));
		root.addView(imgView);
		
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.success();
			}
		});
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imgUrl, imgView);
		
		final Dialog fullScreenAdDlg = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			fullScreenAdDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		fullScreenAdDlg.setContentView(root);
		fullScreenAdDlg.setCancelable(true);
		fullScreenAdDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				callback.success();
			}
		});
		fullScreenAdDlg.show();
		
		Handler handler = new Handler(); 
		// e.g. an activePeriod of 5000 keeps the ad up five seconds unless it is cancelled first.
		handler.postDelayed(new Runnable() { 
			public void run() { 
				fullScreenAdDlg.dismiss();
			} 
		}, activePeriod); 
		
	}
	

	public static void registerLinkedinProvider(
			LinkedInSocialProvider linkedInSocialProvider) {
		// A static field, so the provider is shared by every instance of this activity.
		mLinkedInSocialProvider = linkedInSocialProvider;
		
	}
	
	public void onHomePageButtonPressed(){
		// Needs sliding-menu navigation, the only path that creates mSlidingMenu.
		mSlidingMenu.showMenu(true);
	}
	
	public void showMap(double lat, double lng, String name, String address){
		// The map replaces the content area in a back-stack transaction, so back restores the
		// earlier content. Right-to-left layouts mirror the slide, entering from the left and
		// leaving to the right. The web view is hidden in the same transaction only if it is
		// visible, so popping the entry shows it again.
		MapFragment map = MapFragment.createInstance(lat, lng, name, address);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		findViewById(R.id.app_content).setVisibility(View.VISIBLE);
		boolean isRtl = AppData.getInstance().getAppLayout().getMeta().isRtl();
		if (isRtl){
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else{
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		}
		ft.addToBackStack(null);
		
		if (getWebViewFrag().isVisible()){
			ft.hide(getWebViewFrag());
		}
		ft.replace(R.id.app_content, map);
		ft.commit();
	}

	public void showInputBox(String hint, String initTxt, String sendBtnTxt, InputBoxFrag.InputBoxListener listener) {
		// The listener is kept for inputSendClicked, and the box gets its hint, initial text and
		// button label as arguments.
		mInputBoxListener = listener;
		Bundle args = new Bundle();
		args.putString("hintTxt", hint);
		args.putString("initialTxt", initTxt);
		args.putString("sendBtnTxt", sendBtnTxt);
		InputBoxFrag inputBoxFrag = new InputBoxFrag();
		inputBoxFrag.setArguments(args);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.input_box_container, inputBoxFrag);
		ft.commit();
	}

	
	public void hideInputBox() {
		Fragment inputBoxFrag = getSupportFragmentManager().findFragmentById(R.id.input_box_container);
		// Does nothing when no input box is shown.
		if(inputBoxFrag != null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.remove(inputBoxFrag);
			ft.commit();
		}
		
	}

	public void setSoftKeyboardListener(SoftKeyboardListener lis) {
		mSoftKeyboardListener = lis;
	}
	
	public interface SoftKeyboardListener{
		void onKeyboardHidden();
	}
	
	public void inputSendClicked(String text){
		// Needs an earlier showInputBox to have stored the listener.
		mInputBoxListener.sendButtonClicked(text);
	}
	public int initialPageIndex(int index){
		// Returns its argument unchanged; subclasses can override it to open a different first
		// page.
		return index;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Marking the activity inactive makes showApplication defer, and clearing the listener
		// stops ads from reaching a paused activity.
		mIsActive = false;
		((ConduitApp)getApplication()).setAdsListener(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ConduitApp app = (ConduitApp)getApplication();
		app.setAdsListener(this);
		mIsActive = true;
		// The flag is cleared before the replay so later resumes do not repeat it.
		if (mShouldShowAppOnResume){
			mShouldShowAppOnResume = false;
			showApplication();
		}
	}
}
