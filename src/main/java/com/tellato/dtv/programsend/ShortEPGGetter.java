/*
 * Polls the box for the short EPG from the main looper: each ask posts itself again PERIOD later,
 * so the chain runs until stop() or release() removes it.
 */
package com.tellato.dtv.programsend;

import android.os.Handler;
import android.os.Looper;

/**
 * Asks the box for the short EPG now and then every PERIOD while started.
 */
public class ShortEPGGetter {
	private static final int PERIOD = 10 * 1000;

	private final DTVMessageSender mSender;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mReleased;

	private final Runnable mAsk = new Runnable() {
		public void run() {
			mSender.getShortEPG();
			mHandler.postDelayed(this, PERIOD);
		}
	};

	public ShortEPGGetter(DTVMessageSender sender) {
		mSender = sender;
	}

	public void start() {
		// Clearing first keeps a second start() from running two chains at once.
		mHandler.removeCallbacks(mAsk);
		if (!mReleased) {
			mHandler.post(mAsk);
		}
	}

	public void stop() {
		mHandler.removeCallbacks(mAsk);
	}

	public void release() {
		mReleased = true;
		stop();
	}
}
