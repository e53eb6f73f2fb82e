/*
 * Reads and writes streaming settings in a private SharedPreferences file named "emedias": video
 * dimension, frame level, permission flag, hardware encoding, proportional scaling and
 * orientation. The single instance is created lazily by getInstance, and its constructor takes
 * MediaService.getInstance() as the context, so that service must exist before the first call.
 * Each setter opens a fresh editor, keeps it in the editor field and commits synchronously. The
 * defaults for frame level, hardware encoding and scaling are read from AppState fields at each
 * get call, so changing those fields changes what is returned while no value is stored.
 */
package app.config2;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldazo.eshowmedia.service.MediaService;

public class AppPrefs {

    public static final String KEY_DIMENS_VIDEO = "dimens_video";
    public static final String KEY_PERMISSION = "permission";
    public static final String KEY_FRAME_LEVEL = "f_level";
    public static final String KEY_HW_ACC_ENC = "hw_acc_enc";
    public static final String KEY_PROP_SCALE = "prop_scale";
    public static final String KEY_HOST_IP = "host_ip";
    public static final String KEY_ORIENTATION = "orientation";
    public static Context appContext;
    public static AppPrefs instance;
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;

    public AppPrefs() {
        // appContext is static and is set again each time an AppPrefs is constructed.
        appContext = MediaService.getInstance();
        prefs = appContext.getSharedPreferences("emedias", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance() {
        // The first call builds the instance; later calls return the same object and its prefs.
        if (instance == null) {
            instance = new AppPrefs();
        }

        return instance;
    }

    public int getVideoDimension() {
        // Returns 1 until a dimension has been stored.
        return prefs.getInt(KEY_DIMENS_VIDEO, 1);
    }

    public void setVideoDimension(int dim) {
        editor = prefs.edit();
        editor.putInt(KEY_DIMENS_VIDEO, dim);
        // commit writes to storage before returning, so a get right after sees the new value.
        editor.commit();
    }

    public int getFrameLevel() {
        return prefs.getInt(KEY_FRAME_LEVEL, AppState.DEFAULT_FRAME_LEVEL);
    }

    public void setFrameLevel(int level) {
        editor = prefs.edit();
        editor.putInt(KEY_FRAME_LEVEL, level);
        editor.commit();
    }

    public boolean isPermissionGranted() {
        return prefs.getBoolean(KEY_PERMISSION, false);
    }

    public void setPermissionGranted(boolean isGranted) {
        editor = prefs.edit();
        editor.putBoolean(KEY_PERMISSION, isGranted);
        editor.commit();
    }

    public boolean isHwAccelEnabled() {
        return prefs.getBoolean(KEY_HW_ACC_ENC, AppState.HW_ACC_DEFAULT);
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public void setPropScaleEnabled(Boolean isPropScale) {
        editor = prefs.edit();
        editor.putBoolean(KEY_PROP_SCALE, isPropScale);
        editor.commit();
    }

    public void setHwAccelEnabledFlag(Boolean isByHardware) {
        editor = prefs.edit();
        editor.putBoolean(KEY_HW_ACC_ENC, isByHardware);
        editor.commit();
    }

    public int getOrientation() {
        // Returns 0 until an orientation has been stored.
        return prefs.getInt(KEY_ORIENTATION, 0);
    }

    public void setOrientation(int orientation) {
        editor = prefs.edit();
        editor.putInt(KEY_ORIENTATION, orientation);
        editor.commit();
    }

    public boolean isPropScaleEnabled() {
        return prefs.getBoolean(KEY_PROP_SCALE, AppState.SCALE_DEFAULT);
    }
}
