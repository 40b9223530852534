/*
 * Checks AudioService's track-list rules through its LocalBinder. setUp builds AppData and three
 * tracks t0 to t2 with 10 s of media each, then gives them to a new service's binder. assertAfter
 * advances the main looper's clock by the given time, then checks the player state and the current
 * track name, so playback is stepped in simulated time. call sends a phone-state broadcast and
 * expects t1 to stay current.
 */
package com.zalnovio.app.pages.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zalnovio.app.data.AppData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** AudioService's rules: track moves and pausing for a call. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private AudioService.LocalBinder mBinder;

	@Before
	public void setUp() throws Exception {
		new AppData(new JSONObject("{header:{content:'Music'},appLayout:{},pages:[]}"));
		AudioService.Track[] tracks = new AudioService.Track[3];
		for (int i = 0; i < 3; i++) {
			tracks[i] = new AudioService.Track();
			tracks[i].name = "t" + i;
			tracks[i].url = "http://localhost/t" + i;
			// A duration of 10000 ms with no preparation delay means a track ends after 10 s of
			// looper time.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tracks[i].url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		mBinder = (AudioService.LocalBinder) Robolectric.buildService(AudioService.class).create().get().onBind(null);
		mBinder.setTracks(tracks);
	}

	private void assertAfter(long ms, int state, String name) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		assertEquals(state, mBinder.getState());
		assertEquals(name, mBinder.getCurrentTrackName());
	}

	@Test
	public void movesBetweenTracksWithinTheList() {
		assertFalse(mBinder.nextTrack()); // no track chosen yet
		mBinder.play(0);
		assertAfter(5000, AudioPlayer.MEDIA_RUNNING, "t0");
		assertFalse(mBinder.prevTrack());
		// Playing the current track again does not restart it, as the position check below shows.
		mBinder.play(0); // the same track goes on
		assertAfter(100, AudioPlayer.MEDIA_RUNNING, "t0");
		assertTrue(mBinder.getCurrentTrackPosition() >= 5000);
		// Worked through: 5000 + 100 + 5000 = 10100 ms ≥ 10000, so t0 has ended and playback moved
		// on to t1.
		assertAfter(5000, AudioPlayer.MEDIA_RUNNING, "t1"); // t0 ended
		assertTrue(mBinder.nextTrack());
		assertAfter(100, AudioPlayer.MEDIA_RUNNING, "t2");
		assertFalse(mBinder.nextTrack());
		// Unlike a track ending, stop does not advance, so t2 stays current with no media state.
		mBinder.stop(); // not the end of a track
		assertAfter(100, AudioPlayer.MEDIA_NONE, "t2");
		assertTrue(mBinder.prevTrack());
		assertAfter(20000, AudioPlayer.MEDIA_STOPPED, "t2"); // the last track ended
	}

	private void call(String state, int playerState) {
		// This is the broadcast the telephony framework sends, with the call state in EXTRA_STATE.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
		assertAfter(100, playerState, "t1");
	}

	@Test
	public void pausesForACallAndResumesOnlyWhatTheCallPaused() {
		mBinder.play(1);
		call(TelephonyManager.EXTRA_STATE_RINGING, AudioPlayer.MEDIA_PAUSED);
		call(TelephonyManager.EXTRA_STATE_IDLE, AudioPlayer.MEDIA_RUNNING);
		// A pause the user made before the call must survive the call's end, so idle leaves it
		// paused.
		mBinder.pause();
		call(TelephonyManager.EXTRA_STATE_OFFHOOK, AudioPlayer.MEDIA_PAUSED);
		call(TelephonyManager.EXTRA_STATE_IDLE, AudioPlayer.MEDIA_PAUSED);
	}
}
