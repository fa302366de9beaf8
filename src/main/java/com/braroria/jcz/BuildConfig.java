package com.braroria.jcz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
