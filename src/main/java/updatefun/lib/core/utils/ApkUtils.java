package updatefun.lib.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ApkUtils {

    /** The package named in the APK file's manifest, or "" when the file is no readable APK. */
    public static String getPackageNameFromApk(Context context, String path) {
        // Flags 0 read only the package's basic fields.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? "" : info.packageName;
    }
}
