/*
 * Stand-in for LibVLC's handler that holds its owner weakly, so a message arriving after the
 * owner is gone finds none.
 */
package org.videolan.libvlc;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
	private final WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		mOwner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return mOwner.get();
	}
}
