/*
 * Reads the channel name from a string entry in the app manifest's meta-data. It returns an empty
 * string, never null, when the entry is absent or empty or when the package lookup fails.
 */
package app.popup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 这个类是用"动态提取"的方式获取渠道号
 */
public class ChannelUtil {

    public final static String TAG = "MultiChannelUtil";

    public static String getChannel(Context context){
        String channel = "";
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                channel = info.metaData.getString("UMENG_CHANNEL");
                // Turns a missing entry into an empty string, so callers need no null check.
                if (channel == null || channel.isEmpty()) {
                    channel = "";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return channel;
    }
}
