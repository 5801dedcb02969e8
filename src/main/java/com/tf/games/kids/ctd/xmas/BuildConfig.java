package com.tf.games.kids.ctd.xmas;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
