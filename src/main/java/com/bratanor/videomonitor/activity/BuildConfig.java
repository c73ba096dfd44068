package com.bratanor.videomonitor.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
