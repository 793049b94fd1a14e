package com.j265.yunnan;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
