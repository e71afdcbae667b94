package com.bralazo.mengwushe;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
