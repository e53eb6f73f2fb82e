/*
 * Answers network questions by reading NetworkInfo from the ConnectivityManager.
 * isNetworkAvailable uses the context it is given. isConnected and isWifiConnected use
 * MediaService's application context, which must exist before they are called.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldazo.eshowmedia.service.MediaService;

/**
 * Network state from the ConnectivityManager; the argument-less checks use MediaService's context.
 */
public class NetworkUtils {
    public static NetworkUtils instance;

    public static NetworkUtils getInstance() {
        if (instance == null) {
            instance = new NetworkUtils();
        }
        return instance;
    }

    public boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getManager(context).getActiveNetworkInfo();
        // A null info means there is no active network, which counts as unavailable.
        return info != null && info.isAvailable();
    }

    public boolean isConnected() {
        NetworkInfo info = getManager(MediaService.getAppContext()).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected() {
        // Looks only at the Wi-Fi network, so it returns false over mobile data even when that
        // network is connected.
        NetworkInfo info = getManager(MediaService.getAppContext()).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    private static ConnectivityManager getManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
