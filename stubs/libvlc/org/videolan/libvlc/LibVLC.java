/*
 * Stand-in for the LibVLC video player, which this app drives but does not contain. It renders
 * nothing: playMRL reads the stream URL, whose body names the frame size and the audio and
 * subtitle languages ("width 720", "height 576", "audio eng deu", "subtitle eng", TAB-separated),
 * then posts MediaPlayerPlaying and, once a surface is attached, reports the frame size.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class LibVLC {
	private static LibVLC sInstance;

	private String mMrl;
	private volatile boolean mPlaying;
	private IVideoPlayer mVideoPlayer;
	private int mWidth;
	private int mHeight;
	// track id -> language, in the stream's order; -1 turns the track off
	private final Map<Integer, String> mAudioTracks = new LinkedHashMap<Integer, String>();
	private final Map<Integer, String> mSpuTracks = new LinkedHashMap<Integer, String>();
	private int mAudioTrack = -1;
	private int mSpuTrack = -1;

	static synchronized LibVLC getInstance() {
		if (sInstance == null) {
			sInstance = new LibVLC();
		}
		return sInstance;
	}

	/**
	 * Drops the player, so the next one starts with the new settings.
	 */
	public static synchronized void restart(Context context) {
		if (sInstance != null) {
			sInstance.stop();
			sInstance = null;
		}
	}

	public void playMRL(String mrl) {
		mMrl = mrl;
		play();
	}

	public void play() {
		final String mrl = mMrl;
		new Thread(new Runnable() {
			public void run() {
				try {
					open(mrl);
				} catch (IOException e) {
					EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
					return;
				}
				mPlaying = true;
				EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
				reportSize();
			}
		}).start();
	}

	private synchronized void open(String mrl) throws IOException {
		mAudioTracks.clear();
		mSpuTracks.clear();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				new URL(mrl).openStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.split("\t");
				if (f[0].equals("width")) {
					mWidth = Integer.parseInt(f[1]);
				} else if (f[0].equals("height")) {
					mHeight = Integer.parseInt(f[1]);
				} else if (f[0].equals("audio")) {
					addTracks(mAudioTracks, f);
				} else if (f[0].equals("subtitle")) {
					addTracks(mSpuTracks, f);
				}
			}
		}
		mAudioTrack = mAudioTracks.isEmpty() ? -1 : 1;
		mSpuTrack = -1;
	}

	private static void addTracks(Map<Integer, String> tracks, String[] languages) {
		if (languages.length > 1) {
			tracks.put(-1, "Disable");
		}
		for (int i = 1; i < languages.length; i++) {
			tracks.put(i, languages[i]);
		}
	}

	private synchronized void reportSize() {
		if (mPlaying && mVideoPlayer != null && mWidth * mHeight != 0) {
			mVideoPlayer.setSurfaceSize(mWidth, mHeight, mWidth, mHeight, 1, 1);
		}
	}

	public void stop() {
		mPlaying = false;
		EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void attachSurface(Surface surface, IVideoPlayer player) {
		synchronized (this) {
			mVideoPlayer = player;
		}
		reportSize();
	}

	public synchronized void detachSurface() {
		mVideoPlayer = null;
	}

	public synchronized int getAudioTracksCount() {
		return mAudioTracks.size();
	}

	public synchronized Map<Integer, String> getAudioTrackDescription() {
		return new LinkedHashMap<Integer, String>(mAudioTracks);
	}

	public synchronized int getAudioTrack() {
		return mAudioTrack;
	}

	public synchronized void setAudioTrack(int id) {
		mAudioTrack = id;
	}

	public synchronized int getSpuTracksCount() {
		return mSpuTracks.size();
	}

	public synchronized Map<Integer, String> getSpuTrackDescription() {
		return new LinkedHashMap<Integer, String>(mSpuTracks);
	}

	public synchronized int getSpuTrack() {
		return mSpuTrack;
	}

	public synchronized void setSpuTrack(int id) {
		mSpuTrack = id;
	}
}
