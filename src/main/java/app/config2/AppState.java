/*
 * Keeps process-wide static state: protocol, status and message codes, mutable defaults read by
 * other classes, brand and key strings chosen by MODE, and registries of listeners and activities.
 * At class load, static field initializers run first in text order. The static block then copies
 * row 1 of RESOLUTION_TABLE into the default width, height, bitrate and fps, and picks the brand
 * strings for the current MODE. Other classes register callbacks through the add methods and
 * iterate the public lists directly, as ControllerHub does. Activities registered through
 * addActivity and addPendingActivity are finished by finishAll.
 */
package app.config2;

import android.app.Activity;

import app.listener.ErrorListener;
import app.listener.DiscoveryCallback;
import app.listener.MediaListener;
import app.listener.StateListener;

import java.util.ArrayList;

public class AppState {

    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_STREAMING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int CODE_RESTART = 102;
    public static final int CODE_SETTINGS = 153;
    public static final int CODE_ALERT = 85;
    public static final int CODE_ACK = 32;
    public static final String IP_TAG = "IPTAG";
    public static final int TYPE_SENDER = 1;
    public static final int TYPE_RECEIVER = 2;
    public static final int ACTION_OPEN_DEVICE = 5;
    public static final int ACTION_OPEN_SERVICE = 5;
    public static final int ACTION_OPEN_SECONDARY = 6;
    public static final int FLAG_VIDEO = 4097;
    public static final int FLAG_AUDIO = 8193;
    public static final int FLAG_SCREEN = 8194;
    public static final int FLAG_CAMERA = 8195;
    public static final int FLAG_MIRROR = 8197;
    public static final int FLAG_REMOTE = 8198;
    public static final int REQUEST_PERMISSION = 111;
    public static final int LEVEL_LOW = 11;
    public static final int LEVEL_MEDIUM = 10;
    public static final int LEVEL_HIGH = 12;
    public static final int STATUS_BUSY = 19;
    public static final int STATUS_READY = 20;
    public static final int STATUS_ERROR = 21;
    public static final int STATUS_CLOSED = 22;
    public static final int STATUS_HIDDEN = 23;
    public static final int STATUS_STOPPED = 24;
    public static final int STATUS_SEEKING = 25;
    public static final int STATUS_TIMEOUT = 48;
    public static final int MSG_INIT = 100;
    public static final int MSG_START = 101;
    public static final int MSG_STOP = 102;
    public static final int MSG_RESET = 103;
    public static final int FLAG_NONE = 0;
    public static final String ACTION_MEDIA_READY = "com.example.eshowpro.ACTION_MEDIA_READY";
    public static final String ACTION_SYSTEM_LANGUAGE_CHANGE = "com.example.eshowpro.ACTION_SYSTEM_LANGUAGE_CHANGE";
    /**
     * ServiceController.startService replaces this default with its listenerPort argument.
     */
    public static int PORT = 10000;
    /**
     * Used by AppPrefs as the default for hardware encoding; ServiceController.setHwAccelEnabled
     * overwrites it.
     */
    public static boolean HW_ACC_DEFAULT = true;
    /**
     * Used by AppPrefs as the default for proportional scaling;
     * ServiceController.setProportionalScale overwrites it.
     */
    public static boolean SCALE_DEFAULT = false;
    public static int DEFAULT_FRAME_LEVEL = 2;
    public static boolean ENABLED = true;
    public static int DEFAULT_WIDTH;
    public static int DEFAULT_HEIGHT;
    public static int DEFAULT_BITRATE;
    public static int DEFAULT_FPS;
    public static int NOTIFY_ID = 12289;
    public static boolean DEBUG_MODE = false;
    public static String APP_NAME = "ESHOW";
    /**
     * Null here counts as empty for ServiceController.openDeviceActivity, which tests it with
     * TextUtils.isEmpty.
     */
    public static String PIN_CODE = null;
    public static String ENC_KEY = "KEY_PLACEHOLDER_1";
    public static String ENC_IV = "IV_PLACEHOLDER_1";
    /**
     * These lists are unsynchronized and shared (an activity leaves its list at its onDestroy), so
     * add, clear and iterate calls must stay on one thread.
     */
    public static ArrayList<DiscoveryCallback> CONTROLLER_LISTENERS = new ArrayList<>();
    public static ArrayList<ErrorListener> SESSION_LISTENERS = new ArrayList<>();
    public static ArrayList<StateListener> STATE_LISTENERS = new ArrayList<>();
    public static ArrayList<MediaListener> DEVICE_LISTENERS = new ArrayList<>();
    public static ArrayList<Activity> ACTIVITIES = new ArrayList<>();
    public static ArrayList<Activity> PENDING_ACTIVITIES = new ArrayList<>();
    /**
     * The static block reads MODE once at class load, so assigning MODE later does not switch the
     * brand or key strings.
     */
    public static int MODE = TYPE_SENDER;
    public static String BRAND_NAME = "ESHOW";
    public static String CAST_PREFIX = "eshwcast";
    /**
     * The static block reads a row's columns in order as width, height, bitrate and fps.
     */
    public static final int[][] RESOLUTION_TABLE = {
            {0x8, 1, 0xa, 2},
            {0x10, 2, 15, 5},
            {0x10, 3, 0x10, 6}
    };

    static {

        // Row 1 gives DEFAULT_WIDTH 16, DEFAULT_HEIGHT 2, DEFAULT_BITRATE 15 and DEFAULT_FPS 5.
        DEFAULT_WIDTH = RESOLUTION_TABLE[1][0];
        DEFAULT_HEIGHT = RESOLUTION_TABLE[1][1];
        DEFAULT_BITRATE = RESOLUTION_TABLE[1][2];
        DEFAULT_FPS = RESOLUTION_TABLE[1][3];

        // Brand settings depend on the mode
        switch (MODE) {
            // MODE starts as TYPE_SENDER, so this branch runs at class load and assigns the same
            // values the field initializers already set.
            case TYPE_SENDER:
                ENC_KEY = "KEY_PLACEHOLDER_1";
                ENC_IV = "IV_PLACEHOLDER_1";
                BRAND_NAME = "ESHOW";
                CAST_PREFIX = "eshwcast";
                break;

            // As the last case, this branch needs no break; a MODE matching neither case leaves
            // the initializer values.
            case TYPE_RECEIVER:
                ENC_KEY = "KEY_PLACEHOLDER_2";
                ENC_IV = "IV_PLACEHOLDER_2";
                BRAND_NAME = "MR";
                CAST_PREFIX = "mrcast";
        }
    }

    public static void setAppName(String string) {
        // "".equals(null) is false, so null reaches the second test; an empty or null name leaves
        // APP_NAME unchanged.
        if ("".equals(string) || string == null) {
            return;
        }
        APP_NAME = string;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers change the registry
     * itself.
     */
    public static ArrayList<StateListener> getStateListeners() {
        return STATE_LISTENERS;
    }

    public static ArrayList<ErrorListener> getSessionListeners() {
        return SESSION_LISTENERS;
    }

    public static ArrayList<DiscoveryCallback> getControllerListeners() {
        return CONTROLLER_LISTENERS;
    }

    public static ArrayList<MediaListener> getDeviceListeners() {
        return DEVICE_LISTENERS;
    }

    public static String getAppName() {
        if (APP_NAME == null) {
            return "";
        }

        // A String switch matches with equals and is case-sensitive, so "Eshow" becomes "ESHOW"
        // but "eshow" is returned unchanged.
        switch (APP_NAME) {
            case "Eshow":
                return "ESHOW";
            case "Q-Share":
                return "BJB";
        }

        return APP_NAME;
    }

    public static void finishActivities() {
        // This calls finish but removes nothing; each activity leaves the list at its onDestroy.
        for (int i = 0; i < ACTIVITIES.size(); i++) {
            ACTIVITIES.get(i).finish();
        }
    }

    public static void clearStateListeners() {
        STATE_LISTENERS.clear();
    }

    public static void clearSessionListeners() {
        SESSION_LISTENERS.clear();
    }

    public static void clearControllerListeners() {
        CONTROLLER_LISTENERS.clear();
    }

    public static void clearDeviceListeners() {
        DEVICE_LISTENERS.clear();
    }

    public static void addPendingActivity(Activity activity) {
        // Pending activities are finished only by finishAll, not by finishActivities or
        // finishActivitiesOf.
        PENDING_ACTIVITIES.add(activity);
    }

    public static void addControllerListener(DiscoveryCallback discoveryCallback) {
        CONTROLLER_LISTENERS.add(discoveryCallback);
    }

    public static void addSessionListener(ErrorListener listener) {
        SESSION_LISTENERS.add(listener);
    }

    public static void addStateListener(StateListener listener) {
        STATE_LISTENERS.add(listener);
    }

    public static void addDeviceListener(MediaListener listener) {
        DEVICE_LISTENERS.add(listener);
    }

    public static void addActivity(Activity activity) {
        ACTIVITIES.add(activity);
    }

    public static void finishAll() {
        // Tracked activities are finished first and pending ones second; each leaves its list at
        // its onDestroy.
        finishActivities();
        for (int i = 0; i < PENDING_ACTIVITIES.size(); i++) {
            PENDING_ACTIVITIES.get(i).finish();
        }
    }

    /**
     * Matches the exact runtime class, so an activity of a subclass of clz is not finished.
     */
    public static void finishActivitiesOf(Class<?> clz) {
        for (int i = 0; i < ACTIVITIES.size(); i++) {
            Activity activity = ACTIVITIES.get(i);
            if (activity.getClass().equals(clz)) {
                activity.finish();
            }
        }
    }
}
