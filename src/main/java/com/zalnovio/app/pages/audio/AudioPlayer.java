package com.zalnovio.app.pages.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one stream at a time over android.media.MediaPlayer and tells its listener each state:
 * MEDIA_STARTING while the stream prepares, MEDIA_RUNNING, MEDIA_PAUSED, MEDIA_STOPPED when the
 * track ends (AudioService then goes on to the next one), and MEDIA_NONE after stopPlaying or an
 * error, so that a stop is not taken for the end of a track.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	public static final int MEDIA_NONE = 0;
	public static final int MEDIA_STARTING = 1;
	public static final int MEDIA_RUNNING = 2;
	public static final int MEDIA_PAUSED = 3;
	public static final int MEDIA_STOPPED = 4;

	private static final String TAG = "AudioPlayer";

	public interface PlayerStateListener {
		void onPlayerState(int state);
	}

	private final PlayerStateListener mListener;
	private MediaPlayer mPlayer;
	private String mUrl;
	private boolean mPrepared;
	private int mState = MEDIA_NONE;

	public AudioPlayer(Context context, PlayerStateListener listener) {
		mListener = listener;
	}

	public int getState() {
		return mState;
	}

	/**
	 * The stream that is already loaded goes on (after a pause, or from its start once it ended);
	 * any other stream is prepared and starts when ready.
	 */
	public boolean startPlaying(String url) {
		// After a stop or an error the state is MEDIA_NONE, so the same url is prepared again
		// rather than resumed.
		if (mState != MEDIA_NONE && url.equals(mUrl)) {
			if (mPrepared) {
				mPlayer.start();
				setState(MEDIA_RUNNING);
			} else {
				setState(MEDIA_STARTING);
			}
			return true;
		}
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
		} else {
			// One MediaPlayer is reused; reset returns it to idle so that a new data source can be
			// set.
			mPlayer.reset();
		}
		// Cleared before the new source, so position, duration and seek give 0 or no-op until
		// onPrepared.
		mPrepared = false;
		mUrl = url;
		try {
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(url);
			mPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "startPlaying " + url, e);
			mUrl = null;
			setState(MEDIA_NONE);
			return false;
		}
		setState(MEDIA_STARTING);
		return true;
	}

	/** Pauses running playback, or a stream still preparing so that it does not start. */
	public boolean pausePlaying() {
		if (mState == MEDIA_RUNNING) {
			mPlayer.pause();
		} else if (mState != MEDIA_STARTING) {
			return false;
		}
		// Pausing from STARTING leaves the player in PAUSED, so onPrepared does not start
		// playback.
		setState(MEDIA_PAUSED);
		return true;
	}

	public void stopPlaying() {
		if (mState != MEDIA_NONE) {
			mPlayer.reset();
			mPrepared = false;
			setState(MEDIA_NONE);
		}
	}

	public boolean seekToPlaying(int milliseconds) {
		if (mPrepared) {
			mPlayer.seekTo(milliseconds);
		}
		return mPrepared;
	}

	/** In milliseconds. */
	public long getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	/** In seconds, of the loaded stream. */
	public float getDuration(String file) {
		// For example, 200700 ms gives 200.7.
		return mPrepared ? mPlayer.getDuration() / 1000f : 0;
	}

	public void destroy() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mState = MEDIA_NONE;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		// Playback starts only if no pause came during preparation.
		if (mState == MEDIA_STARTING) {
			mp.start();
			setState(MEDIA_RUNNING);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(MEDIA_STOPPED);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "error " + what + "/" + extra + " on " + mUrl);
		mPrepared = false;
		mUrl = null;
		setState(MEDIA_NONE);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion, and the error is not taken for the end of a track.
		return true;
	}

	private void setState(int state) {
		mState = state;
		mListener.onPlayerState(state);
	}
}
