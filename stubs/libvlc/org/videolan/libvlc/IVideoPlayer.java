/*
 * Stand-in for LibVLC's video player callback: the player reports the frame size through it.
 */
package org.videolan.libvlc;

public interface IVideoPlayer {
	void setSurfaceSize(int width, int height, int visible_width, int visible_height,
			int sar_num, int sar_den);
}
