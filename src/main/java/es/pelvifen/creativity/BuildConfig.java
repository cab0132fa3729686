package es.pelvifen.creativity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "es.pelvifen.creativitybasic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "basic";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "3.2.0";
}
