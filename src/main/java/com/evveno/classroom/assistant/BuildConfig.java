package com.evveno.classroom.assistant;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evveno.classroom.assistant";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.0.0.5";
  public static final String API_HOST = "http://mobile.api-host.example/";
  public static final String API_HOST_SSL = "https://mobile.api-host.example/";
}
