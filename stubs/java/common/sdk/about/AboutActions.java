package common.sdk.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.talvezo.updatefun.view.UpdateFoundDialog;
import updatefun.lib.core.config.UpdateConfig;

/**
 * Stand-in (stubs/) for the vendor's about/update SDK, which no registry serves. start() reads
 * the update description, JSON {versionCode, versionName, apkUrl}, from the address that the
 * system property "about.updateUrl" gives (none set: no check), sending the app keys as headers;
 * when its version code is above the app's it fills UpdateConfig and opens UpdateFoundDialog.
 */
public class AboutActions {
    public static String appKey;
    public static String appSecret;

    public static void setAppKeys(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public static void start(final Activity activity) {
        final String address = System.getProperty("about.updateUrl");
        if (address == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("about-update") {
            @Override
            public void run() {
                try {
                    final JSONObject update = new JSONObject(read(address));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            offer(activity, update);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    static void offer(Activity activity, JSONObject update) {
        try {
            int versionCode = update.getInt("versionCode");
            if (versionCode <= activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) {
                return;
            }
            UpdateConfig.versionCode = versionCode;
            UpdateConfig.versionName = update.getString("versionName");
            UpdateConfig.apkUrl = update.getString("apkUrl");
            UpdateConfig.apkFileName = UpdateConfig.apkUrl.substring(UpdateConfig.apkUrl.lastIndexOf('/') + 1);
            activity.startActivity(new Intent(activity, UpdateFoundDialog.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String read(String address) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
        con.setRequestProperty("X-App-Key", appKey);
        con.setRequestProperty("X-App-Secret", appSecret);
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }
}
