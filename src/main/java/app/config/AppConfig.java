/*
 * Holds fixed build constants: build type, debug flag, package name, channel, config version and
 * version name.
 */
package app.config;

public final class AppConfig {
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.peldazo.eshowmedia";
  public static final String CHANNEL = "";
  public static final int CONFIG_VERSION = 15;
  public static final String VERSION_NAME = "1.2.5";
}
