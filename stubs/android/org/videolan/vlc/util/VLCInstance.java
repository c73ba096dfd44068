// Stand-in for LibVLC's instance helper (the video renderer cannot be had here): hands out the one LibVLC.
package org.videolan.vlc.util;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class VLCInstance {

	public static LibVLC getLibVlcInstance() throws LibVlcException {
		return LibVLC.getInstance();
	}
}
