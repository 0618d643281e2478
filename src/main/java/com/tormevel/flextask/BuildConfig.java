package com.tormevel.flextask;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
