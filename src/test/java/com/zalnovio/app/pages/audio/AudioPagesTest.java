package com.zalnovio.app.pages.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;

import www.WebEngine;

/** The audio jobs, from the app's start with the web-engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioPagesTest {
	private AudioService mService;
	private ActivityController<ConduitFragAct> mAct;

	static String album(String name, int tracks) {
		StringBuilder s = new StringBuilder("{\"imageUrl\":\"\",\"author\":\"" + name + " band\",\"description\":\"" + name + " live\",\"items\":[");
		for (int i = 1; i <= tracks; i++) {
			s.append(i > 1 ? "," : "").append("{\"title\":\"" + name + " " + i + "\",\"stream\":{\"url\":\"http://localhost/" + name + i
					+ "\"},\"buyLink\":\"" + (i == 1 ? "http://localhost/buy" : " ") + "\"}");
		}
		return s + "]}";
	}

	/** Starts the app with one audio page of these albums (tabsData) as its first page. */
	ConduitFragAct start(String albums, String tabsData, Intent intent) throws Exception {
		File f = File.createTempFile("app", ".json");
		FileWriter w = new FileWriter(f);
		w.write("{\"navigationType\":0,\"header\":{\"content\":\"Music app\"},\"appLayout\":{\"meta\":{},\"colors\":{}},\"localization\":{\"isRtl\":false,\"stringsDictionary\":"
				+ "{\"_decimalSymbol\":\".\",\"_digitGroupingSymbol\":\",\",\"ErrorHandleTitle\":\"Oops\",\"ErrorHandleSubTitle\":\"No data\",\"ErrorHandleReloadButtonTitle\":\"Retry\",\"HtmlTextPurchaseItemBuy\":\"Buy\"}},"
				+ "\"pages\":[{\"id\":\"music\",\"type\":\"30be1358-8b36-4d22-b6d2-50c38f4246c4\",\"label\":\"Music\",\"pageTabsTitles\":[\"A\"],"
				+ "\"items\":[" + albums + "],\"tabsData\":[" + tabsData + "]}]}");
		w.close();
		System.setProperty(WebEngine.APP_FILE_PROPERTY, f.getPath());
		Application app = RuntimeEnvironment.getApplication();
		if (mService == null) {
			mService = Robolectric.buildService(AudioService.class).create().get();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), mService.onBind(null));
			for (String name : new String[] {"a", "b"}) {
				for (int i = 1; i <= 5; i++) {
					ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/" + name + i), new ShadowMediaPlayer.MediaInfo(60000, 50));
				}
			}
		}
		mAct = Robolectric.buildActivity(ConduitFragAct.class, intent).setup();
		idle();
		return mAct.get();
	}

	@After
	public void clear() {
		System.clearProperty(WebEngine.APP_FILE_PROPERTY);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Idles the main looper until the condition holds, letting background fetches run meanwhile. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(condition.call());
	}

	Fragment content(int id) {
		return mAct.get().getSupportFragmentManager().findFragmentById(id);
	}

	ListView trackList() {
		return ((AudioAlbumTracksListFragment) content(R.id.app_content)).getListView();
	}

	/** The shown row of the track with this title. */
	View row(String title) {
		ListView list = trackList();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.audio_page_list_item_track_name);
			if (name != null && title.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void oneAlbumShowsItsTracksWithBuyButtons() throws Exception {
		start("{\"title\":\"A\"}", album("a", 2), new Intent());
		await(new Callable<Boolean>() { public Boolean call() { return row("a 2") != null; } });
		View header = trackList().getChildAt(0);
		assertEquals("a band", text(header, R.id.audio_page_list_header_author));
		assertEquals("a live", text(header, R.id.audio_page_list_header_title));
		View buy = row("a 1").findViewById(R.id.audio_page_list_item_buy_button);
		assertEquals(View.VISIBLE, buy.getVisibility());
		assertEquals("Buy", ((TextView) buy).getText().toString());
		assertEquals(View.GONE, row("a 2").findViewById(R.id.audio_page_list_item_buy_button).getVisibility());
		buy.performClick();
		Intent opened = shadowOf(mAct.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://localhost/buy", opened.getDataString());
	}

	@Test
	public void severalAlbumsShowAGridWhoseAlbumOpensItsTracks() throws Exception {
		start("{\"title\":\"A\"},{\"title\":\"B\"}", album("a", 1) + "," + album("b", 2), new Intent());
		GridView grid = (GridView) content(R.id.app_content).getView().findViewById(R.id.audio_page_albums_container);
		assertEquals(2, grid.getChildCount());
		assertEquals("B", text(grid.getChildAt(1), R.id.audio_page_album_title));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		await(new Callable<Boolean>() { public Boolean call() { return content(R.id.app_content) instanceof AudioAlbumTracksListFragment && row("b 2") != null; } });
		assertEquals("b band", text(trackList().getChildAt(0), R.id.audio_page_list_header_author));
	}

	@Test
	public void choosingATrackPlaysItWithDetailsPanelAndNotification() throws Exception {
		start("{\"title\":\"A\"}", album("a", 3), new Intent());
		await(new Callable<Boolean>() { public Boolean call() { return row("a 2") != null; } });
		row("a 2").performClick();
		idle();
		View details = content(R.id.app_content).getView();
		assertEquals("a 2", text(details, R.id.audio_page_details_page_track_title));
		assertEquals("2", text(details, R.id.audio_page_details_page_track_index));
		final View panel = content(R.id.music_layout_container).getView();
		assertEquals("a 2", text(panel, R.id.track_name));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.playing_image).getVisibility());
		NotificationManager nm = (NotificationManager) mAct.get().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Now playing: a 2", shadowOf(n).getContentText().toString());

		panel.findViewById(R.id.action_forward).performClick();
		idle();
		assertEquals("a 3", text(panel, R.id.track_name));
		panel.findViewById(R.id.action_play).performClick();
		assertEquals(AudioPlayer.MEDIA_PAUSED, binder().getState());
		assertEquals(View.GONE, panel.findViewById(R.id.playing_image).getVisibility());
		panel.findViewById(R.id.action_back).performClick();
		idle();
		assertEquals("a 2", text(panel, R.id.track_name));
		SeekBar seek = (SeekBar) panel.findViewById(R.id.action_seek);
		assertEquals(60, seek.getMax());
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30, true);
		idle();
		assertEquals(30, binder().getCurrentTrackPosition() / 1000);

		Intent back = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(back.getBooleanExtra(AudioService.MUSIC_INTENT, false));
		mAct = Robolectric.buildActivity(ConduitFragAct.class, back).setup();
		idle();
		assertEquals("a 2", text(content(R.id.music_layout_container).getView(), R.id.track_name));
	}

	AudioService.LocalBinder binder() {
		return (AudioService.LocalBinder) mService.onBind(null);
	}

	@Test
	public void listPagesOnAtItsEndAndRefreshes() throws Exception {
		start("{\"title\":\"A\"}", album("a", 5), new Intent());
		final Callable<Boolean> allFive = new Callable<Boolean>() {
			public Boolean call() { // the header and 5 tracks, no pending row at the end
				ListAdapter a = trackList().getAdapter();
				return a.getCount() == 6 && "a 5".equals(((AudioPageData.AudioEntry) a.getItem(5)).getTitle());
			}
		};
		await(allFive);
		WebEngine.sLog.clear();
		ViewGroup right = (ViewGroup) mAct.get().findViewById(R.id.header_right_layout);
		right.getChildAt(0).performClick();
		await(new Callable<Boolean>() { public Boolean call() { return WebEngine.sLog.toString().contains("\"requestType\":11"); } });
		assertTrue(WebEngine.sLog.toString().contains("\"requestType\":1}"));
		await(allFive);
	}

	@Test
	public void aFailedRequestShowsTheRetryViewWhichLoadsAgain() throws Exception {
		start("{\"title\":\"A\"}", "", new Intent());
		View empty = trackList().getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("Oops", text(empty, R.id.reload_title));
		assertEquals("No data", text(empty, R.id.reload_subTitle));
		WebEngine.sLog.clear();
		empty.findViewById(R.id.reload_btn).performClick();
		assertTrue(((ViewGroup) empty).getChildAt(0) instanceof ProgressBar);
		await(new Callable<Boolean>() { public Boolean call() { return WebEngine.sLog.toString().contains("\"requestType\":1}"); } });
		await(new Callable<Boolean>() { public Boolean call() { return ((ViewGroup) trackList().getEmptyView()).findViewById(R.id.reload_btn) != null; } });
	}

	@Test
	public void leavingTheAppUnbindsTheAudioService() throws Exception {
		start("{\"title\":\"A\"}", album("a", 1), new Intent());
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		mAct.pause().stop().destroy();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
