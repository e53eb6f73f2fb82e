/*
 * Reacts to broadcasts for the media service. Screen-off during an active recording hands code
 * 8195 to RecordController and finishes the app's activities. A connectivity change notifies each
 * session and controller listener whenever the network is not both available and connected. A
 * media-ready broadcast starts recording toward the address carried in the intent. A
 * language-change broadcast is matched but does nothing.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.peldazo.eshowmedia.service.MediaService;

import app.config2.AppState;
import app.discovery.RecordController;
import app.listener.ErrorListener;
import app.listener.DiscoveryCallback;
import app.net.NetworkUtils;

public class MediaEventReceiver extends BroadcastReceiver {
    public final MediaService mediaService;

    public MediaEventReceiver(MediaService mediaService) {
        this.mediaService = mediaService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            // Screen-off is ignored unless a recording is in progress.
            if (!RecordController.getInstance().isRecording()) {
                return;
            }
            RecordController.getInstance().postDelayed(8195, 0);
            AppState.finishActivities();
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            for (ErrorListener l : AppState.SESSION_LISTENERS) {
                // The network check runs again for each listener, so onOpen runs only while the
                // device is not both available and connected.
                if (NetworkUtils.getInstance().isNetworkAvailable(context) && NetworkUtils.getInstance().isConnected()) {
                    continue;
                }
                l.onOpen();
            }
            for (DiscoveryCallback cl : AppState.CONTROLLER_LISTENERS) {
                if (NetworkUtils.getInstance().isNetworkAvailable(context) && NetworkUtils.getInstance().isConnected()) {
                    continue;
                }
                cl.reset();
            }
        } else if (action.equals("com.example.eshowpro.ACTION_MEDIA_READY")) {
            // The target comes from the "ipaddress" extra and is passed to startRecord along with
            // the whole intent.
            String ipAddress = intent.getStringExtra("ipaddress");
            RecordController.getInstance().startRecord(context, ipAddress, intent);
        } else if (action.equals("com.example.eshowpro.ACTION_SYSTEM_LANGUAGE_CHANGE")) {
        }
    }
}
