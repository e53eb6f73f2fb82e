/*
 * Fixed build constants for a release, non-debug build of the MR flavor, with its version code,
 * version name and package name.
 */
package eshow.sender.listeners;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "MR";
    public static final int VERSION_CODE = 147;
    public static final String VERSION_NAME = "2.1.7";
    public static final String PACKAGE_NAME = "com.example.MR";
}
