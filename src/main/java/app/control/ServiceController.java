/*
 * Coordinates the media service and recording from one lazily created instance. startService
 * starts MediaService, loads the icon through RecordController and sets the listening port. The
 * settings methods store values in AppPrefs or AppState. While RecordController reports recording,
 * some of them also restart recording so the new value takes effect. Here "service running" means
 * RecordController.isRecording. openDeviceActivity starts ServiceActivity from the service
 * context, with the device as an extra.
 */
package app.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.peldazo.eshowmedia.service.MediaService;
import com.peldazo.eshowmedia.service.ServiceActivity;

import app.config2.AppPrefs;
import app.config2.AppState;
import app.discovery.RecordController;
import app.model.PeerAddress;

public class ServiceController {

    public static ServiceController instance;
    public boolean isStarted = false;

    public static ServiceController getInstance() {
        if (instance == null) {
            instance = new ServiceController();
        }

        return instance;
    }

    public int getVersionCode() {
        // Stays 0 when the package lookup throws NameNotFoundException.
        int versionCode = 0;

        try {
            // Needs a live MediaService instance, because the package manager and package name
            // both come from its application context.
            versionCode = MediaService.getInstance().getApplicationContext().getPackageManager()
                    .getPackageInfo(MediaService.getInstance().getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public boolean isServiceRunning() {
        return RecordController.getInstance().isRecording();
    }

    public void refreshService() {
        // Refreshing only stops recording here; nothing restarts it.
        RecordController.getInstance().stopRecord();
    }

    public void requestPlayback() {
        if (!isServiceRunning()) {
            return;
        }
        // Sends STATUS_STOPPED only while recording; otherwise the call does nothing.
        RecordController.getInstance().sendStatus(AppState.STATUS_STOPPED);
    }

    /**
     * This runs once per process because isStarted is never reset here, so later calls with a
     * different iconResId or listenerPort are ignored.
     */
    public void startService(Context context, int iconResId, int listenerPort) {
        if (isStarted) {
            return;
        }
        isStarted = true;

        MediaService.start(context);
        RecordController.getInstance().loadBitmap(context, iconResId);
        // Replaces the default PORT of 10000 for the rest of the process.
        AppState.PORT = listenerPort;
    }

    public void setProportionalScale(boolean isPropScale) {
        AppPrefs.getInstance().setPropScaleEnabled(isPropScale);
        // The stored preference and the in-memory default both change, so isPropScaleEnabled
        // returns the new value.
        AppState.SCALE_DEFAULT = isPropScale;

        if (!isServiceRunning()) {
            return;
        }

        // Recording restarts only when it is already running, so the new scale applies to the
        // active stream.
        RecordController.getInstance().restartRecord();
    }

    public void openDeviceActivity(PeerAddress device, int type) {
        // ACTION_OPEN_DEVICE and ACTION_OPEN_SERVICE are both 5, so either one takes this branch.
        // It opens the activity only when PIN_CODE is non-empty; any other type does
        // nothing.
        if (type == AppState.ACTION_OPEN_DEVICE &&
                !TextUtils.isEmpty(AppState.PIN_CODE)) {

            Intent intent = new Intent(MediaService.getInstance(), ServiceActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
            // context rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("deviceModel", device);
            MediaService.getInstance().startActivity(intent);
        } else if (type == AppState.ACTION_OPEN_SECONDARY) {

            Intent intent = new Intent(MediaService.getInstance(), ServiceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("deviceModel", device);
            MediaService.getInstance().startActivity(intent);
        }
    }

    public void setVideoDimension(int type) {
        // Nothing is written or restarted when the value is unchanged; on fresh prefs the stored
        // default is 1, so setVideoDimension(1) returns here.
        if (AppPrefs.getInstance().getVideoDimension() == type) {
            return;
        }
        AppPrefs.getInstance().setVideoDimension(type);

        if (!isServiceRunning()) {
            return;
        }

        RecordController.getInstance().restartRecord();
    }

    public void setHwAccelEnabled(boolean isByHardware) {
        // Changes only the in-memory default and does not persist it; a value stored through
        // AppPrefs.setHwAccelEnabledFlag still wins in isHwAccelEnabled.
        AppState.HW_ACC_DEFAULT = isByHardware;
    }
}
