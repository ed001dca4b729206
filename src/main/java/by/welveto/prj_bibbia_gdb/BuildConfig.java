package by.welveto.prj_bibbia_gdb;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "by.welveto.prj_bibbia_gdb";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.4";
  public static final int VERSION_CODE = 14;
}
