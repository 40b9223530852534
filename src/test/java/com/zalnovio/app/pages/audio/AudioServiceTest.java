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
		new AppData(new JSONObject("{\"header\":{\"content\":\"Music app\"},\"appLayout\":{},\"pages\":[]}"));
		AudioService.Track[] tracks = new AudioService.Track[3];
		for (int i = 0; i < 3; i++) {
			tracks[i] = new AudioService.Track();
			tracks[i].name = "t" + i;
			tracks[i].url = "http://localhost/t" + i;
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tracks[i].url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		mBinder = (AudioService.LocalBinder) Robolectric.buildService(AudioService.class).create().get().onBind(null);
		mBinder.setTracks(tracks);
	}

	private void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void assertPlaying(String name) {
		assertEquals(AudioPlayer.MEDIA_RUNNING, mBinder.getState());
		assertEquals(name, mBinder.getCurrentTrackName());
	}

	@Test
	public void movesBetweenTracksWithinTheList() {
		assertFalse(mBinder.nextTrack()); // no track chosen yet
		assertTrue(mBinder.play(0));
		advance(100);
		assertPlaying("t0");
		assertFalse(mBinder.prevTrack());
		advance(5000);
		mBinder.play(0); // the same track goes on
		advance(100);
		assertPlaying("t0");
		assertTrue(mBinder.getCurrentTrackPosition() >= 5000);
		advance(5000); // t0 ends: the next one plays
		assertPlaying("t1");
		assertTrue(mBinder.getCurrentTrackPosition() < 1000);
		assertTrue(mBinder.nextTrack());
		advance(100);
		assertPlaying("t2");
		assertFalse(mBinder.nextTrack());
		mBinder.stop(); // a stop is not the end of a track
		advance(100);
		assertEquals(AudioPlayer.MEDIA_NONE, mBinder.getState());
		assertTrue(mBinder.prevTrack());
		advance(100);
		assertPlaying("t1");
		advance(20000); // the last track ends: playback ends
		assertEquals(AudioPlayer.MEDIA_STOPPED, mBinder.getState());
		assertEquals("t2", mBinder.getCurrentTrackName());
	}

	private void call(String state) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
		advance(100);
	}

	@Test
	public void pausesForACallAndResumesOnlyWhatTheCallPaused() {
		mBinder.play(1);
		advance(100);
		call(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(AudioPlayer.MEDIA_PAUSED, mBinder.getState());
		call(TelephonyManager.EXTRA_STATE_IDLE);
		assertPlaying("t1");
		mBinder.pause();
		call(TelephonyManager.EXTRA_STATE_OFFHOOK);
		call(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(AudioPlayer.MEDIA_PAUSED, mBinder.getState());
	}
}
