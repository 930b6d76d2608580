/*
 * Stand-in for LibVLC's event dispatcher: it tells every added handler what the player did, as a
 * message whose data holds the event under "event".
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandler {
	public static final int MediaPlayerPlaying = 1;
	public static final int MediaPlayerPaused = 2;
	public static final int MediaPlayerStopped = 3;
	public static final int MediaPlayerEndReached = 4;
	public static final int MediaPlayerEncounteredError = 5;
	public static final int MediaPlayerPositionChanged = 6;
	public static final int MediaPlayerVout = 7;

	private static final EventHandler sInstance = new EventHandler();

	private final CopyOnWriteArrayList<Handler> mHandlers = new CopyOnWriteArrayList<Handler>();

	public static EventHandler getInstance() {
		return sInstance;
	}

	public void addHandler(Handler handler) {
		mHandlers.add(handler);
	}

	public void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	void callback(int event) {
		for (Handler handler : mHandlers) {
			Bundle data = new Bundle();
			data.putInt("event", event);
			Message msg = Message.obtain();
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
