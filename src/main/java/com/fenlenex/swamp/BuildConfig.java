package com.fenlenex.swamp;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
