// Stand-in for LibVLC's exception (the video renderer cannot be had here); the stand-in never throws it.
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
