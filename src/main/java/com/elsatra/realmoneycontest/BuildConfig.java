package com.elsatra.realmoneycontest;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
