/*
 * Starts the system installer for an APK file through an ACTION_VIEW intent with the
 * package-archive MIME type.
 */
package updatefun.lib.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class InstallUtils {
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    /** Hands the APK file to the system installer (through the app's FileProvider from Android 7). */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        // From Android 7 a file URI handed to another app throws, so a content URI from the
        // FileProvider with authority "<package>.update" is used, with read permission granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, APK_TYPE);
        context.startActivity(intent);
    }
}
