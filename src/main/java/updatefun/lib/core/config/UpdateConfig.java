package updatefun.lib.core.config;

/**
 * The update on offer (filled by the about SDK when it finds a newer version) and the state of
 * its download.
 */
public class UpdateConfig {
    /**
     * All fields are static, so the process tracks one update at a time.
     */
    public static String apkUrl;
    public static String apkFileName;
    public static String versionName;
    public static int versionCode;
    /** Set to stop a running download; DownloadThread clears it. */
    public static boolean cancelDownload;
    /** 1 once an APK has been downloaded. */
    public static int downloadState;
    public static boolean dialogEnabled;
    public static boolean dialogShowing;
}
