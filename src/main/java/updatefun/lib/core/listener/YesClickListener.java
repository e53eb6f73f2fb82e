/*
 * Handles "yes" on the update dialog. UpdateStyle.mode picks between a download thread that gets a
 * notification builder and opening DownLoadDialog, and the dialog closes either way.
 */
package updatefun.lib.core.listener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import cn.talvezo.updatefun.module.DownloadThread;
import cn.talvezo.updatefun.view.DownLoadDialog;
import cn.talvezo.updatefun.view.UpdateFoundDialog;
import updatefun.lib.core.R;
import updatefun.lib.core.config.UpdateStyle;

/**
 * "Yes" on the update dialog: starts the download in the current UpdateStyle (mode 1: in
 * DownLoadDialog, mode 2: with a progress notification) and closes the dialog.
 */
public class YesClickListener implements View.OnClickListener {
    public static final String CHANNEL_ID = "update";
    public final UpdateFoundDialog dialog;

    public YesClickListener(UpdateFoundDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Context context = UpdateFoundDialog.getDialogContext(dialog);
        if (UpdateStyle.mode == 2) {
            // The builder and the thread get the application context, so neither one holds the
            // dialog, which finishes right after.
            Context app = context.getApplicationContext();
            Notification.Builder builder = new Notification.Builder(app)
                    .setSmallIcon(app.getApplicationInfo().icon)
                    .setContentTitle(app.getString(R.string.app_name))
                    .setOnlyAlertOnce(true);
            // Android 8 and later post a notification only to an existing channel, so the
            // low-importance "update" channel is created and set here. Creating it again with the
            // same id does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, app.getString(R.string.check_update), NotificationManager.IMPORTANCE_LOW));
                builder.setChannelId(CHANNEL_ID);
            }
            new DownloadThread(app, builder).start();
        } else {
            context.startActivity(new Intent(context, DownLoadDialog.class));
        }
        dialog.finish();
    }
}
