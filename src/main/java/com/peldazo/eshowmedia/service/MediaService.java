/*
 * Foreground service that holds the app's recording context. It registers one MediaEventReceiver
 * for local media-ready and language-change broadcasts and for system screen-off and connectivity
 * broadcasts, records the current language and orientation, and copies capture settings from
 * AppPrefs into AppState. start() has to be called first, because it stores the context that
 * onCreate reads the language and orientation from. A configuration change restarts recording when
 * the orientation changes and rebroadcasts a language change. onDestroy unregisters the receiver
 * from both sources, stops recording and clears the AppState listener lists.
 */
package com.peldazo.eshowmedia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import app.R;
import app.config2.AppPrefs;
import app.config2.AppState;
import app.discovery.RecordController;
import app.receiver.MediaEventReceiver;

public class MediaService extends Service {

    /**
     * Set in onCreate, so it is null until the service has been created.
     */
    public static MediaService instance;
    /**
     * Must be set by start() before onCreate runs, because onCreate reads resources from it.
     */
    public static Context appContext;
    public String language;
    public int orientation = 0;

    public BroadcastReceiver eventReceiver = new MediaEventReceiver(this);

    public static MediaService getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Falls back to the service itself when start() has not stored a context.
        return appContext != null ? appContext : instance;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: after killing the service, the system recreates it only if a new start
        // request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.eshowpro.ACTION_MEDIA_READY");
        filter.addAction("com.example.eshowpro.ACTION_SYSTEM_LANGUAGE_CHANGE");
        // App-internal actions go through LocalBroadcastManager and system actions through the
        // Context registration. The same receiver object is registered with both, and onDestroy
        // unregisters it from both.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, filter);
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(Intent.ACTION_SCREEN_OFF);
        systemFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(eventReceiver, systemFilter);
        language = appContext.getResources().getConfiguration().locale.getLanguage();
        orientation = appContext.getResources().getConfiguration().orientation;


        // run as a foreground service
        startForegroundNotification();
        // apply AppState according to user-selected resolution
        applyCaptureMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(eventReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        RecordController.getInstance().stopRecord();

        AppState.clearDeviceListeners();
        AppState.clearControllerListeners();
        AppState.clearStateListeners();
    }

    public static void start(Context context) {
        appContext = context;
        Intent intent = new Intent(appContext, MediaService.class);
        // From Android O on, the service must be started with startForegroundService and must then
        // call startForeground promptly, which onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(intent);
        } else {
            appContext.startService(intent);
        }
    }

    private void applyCaptureMode() {
        // Levels 1 and 3 enable capture and copy row 0 or row 2 of RESOLUTION_TABLE (width,
        // height, bitrate, fps) into the defaults. Level 2 keeps the current defaults, level 0
        // disables capture, and any other value changes nothing.
        switch (AppPrefs.getInstance().getFrameLevel()) {
            case 1:
                AppState.ENABLED = true;
                AppState.DEFAULT_WIDTH = AppState.RESOLUTION_TABLE[0][0];
                AppState.DEFAULT_HEIGHT = AppState.RESOLUTION_TABLE[0][1];
                AppState.DEFAULT_BITRATE = AppState.RESOLUTION_TABLE[0][2];
                AppState.DEFAULT_FPS = AppState.RESOLUTION_TABLE[0][3];
                break;
            case 2:
                break;
            case 3:
                AppState.ENABLED = true;
                AppState.DEFAULT_WIDTH = AppState.RESOLUTION_TABLE[2][0];
                AppState.DEFAULT_HEIGHT = AppState.RESOLUTION_TABLE[2][1];
                AppState.DEFAULT_BITRATE = AppState.RESOLUTION_TABLE[2][2];
                AppState.DEFAULT_FPS = AppState.RESOLUTION_TABLE[2][3];
                break;
            case 0:
                AppState.ENABLED = false;
                break;
            default:
                break;
        }

        // These two flags are copied on every call, whatever the level.
        AppState.HW_ACC_DEFAULT = AppPrefs.getInstance().isHwAccelEnabled();
        AppState.SCALE_DEFAULT = AppPrefs.getInstance().isPropScaleEnabled();
    }

    public void startForegroundNotification() {
        // From O on, the channel has to exist before a notification posted on it can start the
        // foreground state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.appname.notification.channel";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder
                    .setSmallIcon(getApplicationInfo().icon)
                    .setLargeIcon(RecordController.getInstance().getBitmap())
                    .setContentText(getResources().getString(R.string.Eshow_is_running))
                    .setAutoCancel(true)
                    .setOngoing(true);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
            startForeground(1, notificationBuilder.build());
        } else {
            // Before O there are no channels, so a bare high-priority notification is enough to
            // enter the foreground.
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_HIGH);
            startForeground(1, builder.build());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // if orientation has been changed while recording, restart recorder
        if (orientation != newConfig.orientation) {
            if (RecordController.getInstance().isRecording()) {
                orientation = newConfig.orientation;
                RecordController.getInstance().restartRecord();
            }
        }
        // broadcast language change
        if (!language.equals(newConfig.locale.getLanguage())) {
            language = newConfig.locale.getLanguage();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.example.eshowpro.ACTION_SYSTEM_LANGUAGE_CHANGE"));
        }
    }
}
