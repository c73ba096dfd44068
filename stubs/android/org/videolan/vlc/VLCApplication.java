// Stand-in for LibVLC's application class (the video renderer cannot be had here): a plain Application.
package org.videolan.vlc;

import android.app.Application;

public class VLCApplication extends Application {
}
