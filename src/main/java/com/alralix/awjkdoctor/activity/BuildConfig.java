package com.alralix.awjkdoctor.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
