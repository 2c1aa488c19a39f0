package com.velnovex.view;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
