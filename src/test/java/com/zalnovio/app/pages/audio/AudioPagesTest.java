/*
 * Drives the app's audio page end to end under Robolectric. start builds the app JSON with one
 * audio page, binds a freshly created AudioService to the shadow application, registers media info
 * for two stream URLs, and launches the activity through TestApp.start. The tests then use await,
 * which alternates sleeping and idling the main looper, until list rows appear or WebEngine.sLog
 * records a request. The helpers read the track list fragment in app_content and the player panel
 * fragment in music_layout_container. Every test calls start first, because mAct, mService and
 * mJson are only set there.
 */
package com.zalnovio.app.pages.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import www.WebEngine;

/** The audio jobs, from the app's start with the web-engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioPagesTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private AudioService mService;
	private ActivityController<ConduitFragAct> mAct;
	private String mJson;

	/** An album's data: tracks "x 1".."x n", the first with a buy link. */
	static String album(String x, int n) {
		String s = "{'author':'" + x + " band','description':'" + x + " live','items':[";
		for (int i = 1; i <= n; i++) {
			s += (i > 1 ? "," : "") + "{'title':'" + x + " " + i + "','stream':{'url':'http://localhost/" + x + i + "'},'buyLink':'" + (i == 1 ? "http://localhost/buy" : " ") + "'}";
		}
		return s + "]}";
	}

	/** Starts the app whose first page is an audio page with these albums and their tab data. */
	void start(String albums, String tabsData) throws Exception {
		// The replace turns every single quote into a double quote, so no value may contain a
		// quote. 'Oops' and 'Buy' are the strings the error view and buy button are asserted to
		// show.
		mJson = ("{'appLayout':{'colors':{}},'localization':{'isRtl':false,'stringsDictionary':{'_decimalSymbol':'.',"
				+ "'_digitGroupingSymbol':',','ErrorHandleTitle':'Oops','HtmlTextPurchaseItemBuy':'Buy'}},'pages':[{'id':'music',"
				+ "'type':'30be1358-8b36-4d22-b6d2-50c38f4246c4','pageTabsTitles':['A'],'items':[" + albums + "],'tabsData':[" + tabsData + "]}]}").replace('\'', '"');
		// The service exists before the activity, so the activity's bindService gets this
		// instance's binder, and tests can read player state through mService.
		mService = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, AudioService.class), mService.onBind(null));
		for (String url : new String[] {"http://localhost/a2", "http://localhost/a3"}) {
			// This registers a duration of 60000 ms and a 50 ms preparation delay. Only a2 and a3
			// get media info, the two tracks the playing test moves between.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 50));
		}
		mAct = TestApp.start(mJson, new Intent());
	}

	static void idle() {
		TestApp.idle(300);
	}

	/** Idles the main looper until the condition holds, with time for background fetches. */
	static void await(Callable<Boolean> condition) throws Exception {
		// This waits at most 100 rounds of 20 ms sleep plus an idle before the final check
		// decides.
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
		// The cast fails while app_content holds another fragment, such as the album grid, which
		// is why shown tests the type first.
		return ((AudioAlbumTracksListFragment) content(R.id.app_content)).getListView();
	}

	/** The shown row of the track with this title, or null. */
	View row(String title) {
		// This starts at 1 because child 0 is the list header. Only laid-out children are
		// searched, so an off-screen track gives null.
		for (int i = 1; i < trackList().getChildCount(); i++) {
			if (title.equals(text(trackList().getChildAt(i), R.id.audio_page_list_item_track_name))) {
				return trackList().getChildAt(i);
			}
		}
		return null;
	}

	Callable<Boolean> shown(final String title) {
		return new Callable<Boolean>() { public Boolean call() { return content(R.id.app_content) instanceof AudioAlbumTracksListFragment && row(title) != null; } };
	}

	Callable<Boolean> requested(final String type) {
		// This is a plain substring match: requested("1}") matches only type 1 at the end of an
		// object, while requested("1") would also match type 11.
		return new Callable<Boolean>() { public Boolean call() { return WebEngine.sLog.toString().contains("\"requestType\":" + type); } };
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void oneAlbumShowsItsTracksWithBuyButtons() throws Exception {
		// With one album the track list opens directly, without the grid.
		start("{'title':'A'}", album("a", 2));
		await(shown("a 2"));
		View header = trackList().getChildAt(0);
		assertEquals("a band a live", text(header, R.id.audio_page_list_header_author) + " " + text(header, R.id.audio_page_list_header_title));
		// Track a 2's buy link is a single space, so its button is hidden.
		assertEquals(View.GONE, row("a 2").findViewById(R.id.audio_page_list_item_buy_button).getVisibility());
		View buy = row("a 1").findViewById(R.id.audio_page_list_item_buy_button);
		assertEquals("Buy", ((TextView) buy).getText().toString());
		buy.performClick();
		assertEquals("http://localhost/buy", shadowOf(mAct.get()).getNextStartedActivity().getDataString());
		// Position 2 is track a 2, because the header takes position 0. Passing a 1's row as the
		// recycled view checks that a shown buy button is hidden again.
		View recycled = trackList().getAdapter().getView(2, row("a 1"), trackList()); // track a 2 in track a 1's row
		assertEquals(View.GONE, recycled.findViewById(R.id.audio_page_list_item_buy_button).getVisibility());
	}

	@Test
	public void severalAlbumsShowAGridWhoseAlbumOpensItsTracks() throws Exception {
		start("{'title':'A'},{'title':'B'}", album("a", 1) + "," + album("b", 2));
		// With two or more albums, app_content holds the grid instead.
		GridView grid = (GridView) content(R.id.app_content).getView().findViewById(R.id.audio_page_albums_container);
		assertEquals("B", text(grid.getChildAt(1), R.id.audio_page_album_title));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		await(shown("b 2"));
	}

	@Test
	public void choosingATrackPlaysItWithDetailsPanelAndNotification() throws Exception {
		start("{'title':'A'}", album("a", 3));
		await(shown("a 2"));
		row("a 2").performClick();
		idle();
		// Choosing a track opens its details page in app_content.
		assertEquals("a 2", text(content(R.id.app_content).getView(), R.id.audio_page_details_page_track_title));
		View panel = content(R.id.music_layout_container).getView();
		assertEquals("a 2", text(panel, R.id.track_name));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.playing_image).getVisibility());
		Notification n = shadowOf((NotificationManager) mApp.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Now playing: a 2", shadowOf(n).getContentText());

		panel.findViewById(R.id.action_forward).performClick();
		idle();
		assertEquals("a 3", text(panel, R.id.track_name));
		// Play while running pauses, which hides the playing image.
		panel.findViewById(R.id.action_play).performClick();
		assertEquals(View.GONE, panel.findViewById(R.id.playing_image).getVisibility());
		AudioService.LocalBinder binder = (AudioService.LocalBinder) mService.onBind(null);
		assertEquals(AudioPlayer.MEDIA_PAUSED, binder.getState());
		// Going back returns to a 2, so the later checks and the notification all name a 2.
		panel.findViewById(R.id.action_back).performClick();
		idle();
		SeekBar seek = (SeekBar) panel.findViewById(R.id.action_seek);
		// The listener is called as a user change with progress 30. The assertion divides
		// milliseconds by 1000, so progress is in seconds.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30, true);
		idle();
		assertEquals(30, binder.getCurrentTrackPosition() / 1000);

		// Relaunching with the notification's saved content intent must show the same track in the
		// panel.
		mAct = TestApp.start(mJson, shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("a 2", text(content(R.id.music_layout_container).getView(), R.id.track_name));
	}

	@Test
	public void listPagesOnAtItsEndAndRefreshes() throws Exception {
		start("{'title':'A'}", album("a", 5));
		// A count of 6 means no pending row remains.
		Callable<Boolean> allFive = new Callable<Boolean>() { // the header and 5 tracks, no pending row
			public Boolean call() { return trackList().getAdapter().getCount() == 6; }
		};
		await(allFive);
		// Clearing the log means only the refresh's requests can satisfy requested.
		WebEngine.sLog.clear();
		((ViewGroup) mAct.get().findViewById(R.id.header_right_layout)).getChildAt(0).performClick();
		await(requested("11")); // the refreshed list has 3 tracks, and pages on
		assertTrue(requested("1}").call());
		await(allFive);
	}

	@Test
	public void aFailedRequestShowsTheRetryViewWhichLoadsAgain() throws Exception {
		// Empty tab data leaves the list's first request failing, so the empty view becomes the
		// retry view.
		start("{'title':'A'}", "");
		ViewGroup empty = (ViewGroup) trackList().getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("Oops", text(empty, R.id.reload_title));
		WebEngine.sLog.clear();
		empty.findViewById(R.id.reload_btn).performClick();
		// The retry swaps in a progress bar at once, before the request finishes.
		assertTrue(empty.getChildAt(0) instanceof ProgressBar);
		await(requested("1}"));
	}

	@Test
	public void leavingTheAppUnbindsTheAudioService() throws Exception {
		start("{'title':'A'}", album("a", 1));
		mAct.pause().stop().destroy();
		// Destroying the activity must unbind its single service connection.
		assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
	}
}
