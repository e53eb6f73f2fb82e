package updatefun.lib.core.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /** Where downloaded APKs go: "apk" in the app's external files folder. */
    public static File getApkDir(Context context) {
        // When external storage is not available, getExternalFilesDir returns null, and this
        // becomes the relative path "apk".
        return new File(context.getExternalFilesDir(null), "apk");
    }
}
