package com.melralor.mibbrowser;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
