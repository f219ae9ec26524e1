package com.talvitra.qiao.client;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
