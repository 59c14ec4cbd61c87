package com.obmetix.haruki03;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
