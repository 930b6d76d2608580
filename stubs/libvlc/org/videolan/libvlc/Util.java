/*
 * Stand-in for LibVLC's helpers that the app calls.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.os.Build;

public class Util {

	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static LibVLC getLibVlcInstance(Context context) throws LibVlcException {
		return LibVLC.getInstance();
	}
}
