package com.cylaza.fjdz2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
