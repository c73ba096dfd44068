/*
 * Callback interface with one no-argument method per media-player event, from play to buffering.
 */
package com.bratanor.videomonitor.customview;

public interface VLCMediaCallback {
    public void onPlay();
    public void onPause();
    public void onStop();
    public void onEnd();
    public void onError();
    public void onBuffering();
    public void onPlayerVout();
}
