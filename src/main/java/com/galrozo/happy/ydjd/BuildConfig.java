package com.galrozo.happy.ydjd;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
