package com.velmerix.illusionhd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
