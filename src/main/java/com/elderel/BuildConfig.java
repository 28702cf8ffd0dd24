package com.elderel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
