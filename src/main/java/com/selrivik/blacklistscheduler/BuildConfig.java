package com.selrivik.blacklistscheduler;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
