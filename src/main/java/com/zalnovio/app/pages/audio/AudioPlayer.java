package com.zalnovio.app.pages.audio;

import android.content.Context;

public class AudioPlayer {
	public static final int MEDIA_NONE = 0;
	public static final int MEDIA_STARTING = 1;
	public static final int MEDIA_RUNNING = 2;
	public static final int MEDIA_PAUSED = 3;
	public static final int MEDIA_STOPPED = 4;

	public interface PlayerStateListener {
		void onPlayerState(int state);
	}

	public AudioPlayer(Context context, PlayerStateListener listener) {
	}

	public int getState() {
		return MEDIA_NONE;
	}

	public boolean startPlaying(String url) {
		return false;
	}

	public boolean pausePlaying() {
		return false;
	}

	public void stopPlaying() {
	}

	public boolean seekToPlaying(int milliseconds) {
		return false;
	}

	public long getCurrentPosition() {
		return 0;
	}

	public float getDuration(String file) {
		return 0;
	}

	public void destroy() {
	}
}
