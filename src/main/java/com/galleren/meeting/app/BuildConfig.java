package com.galleren.meeting.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
