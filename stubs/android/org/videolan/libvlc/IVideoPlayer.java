// Stand-in for LibVLC's video output callback (the video renderer cannot be had here); the stand-in decodes no frames, so it never calls it.
package org.videolan.libvlc;

public interface IVideoPlayer {
	void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
