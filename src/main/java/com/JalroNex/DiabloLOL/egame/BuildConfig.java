package com.JalroNex.DiabloLOL.egame;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
