package ru.nornevan.tursplit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.nornevan.tursplit";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 7280;
  public static final String VERSION_NAME = "0.7.2.80";
}
