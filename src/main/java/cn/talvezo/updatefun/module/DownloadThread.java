/*
 * Downloads an APK from UpdateConfig.apkUrl on a worker thread, writes it into the app's APK
 * directory, and reports progress, completion or failure as messages to a Handler bound to the
 * thread that built this object. The counters and the downloaded file are static, so the handler
 * reads them through the static getters and resets them after success or failure; they describe
 * one download at a time. What the handler does depends on UpdateStyle.mode: mode 1 treats the
 * context as a DownLoadDialog and updates or closes it, while mode 2 updates or cancels a
 * notification. On success the APK's package name is compared with the app's, and the file is
 * installed only if they match.
 */
package cn.talvezo.updatefun.module;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import updatefun.lib.core.R;
import updatefun.lib.core.config.UpdateConfig;
import updatefun.lib.core.config.UpdateStyle;
import updatefun.lib.core.utils.ApkUtils;
import updatefun.lib.core.utils.InstallUtils;
import updatefun.lib.core.utils.StorageUtils;

import cn.talvezo.updatefun.view.DownLoadDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends Thread {

    public Context context;
    /**
     * Share of contentLength received so far, recomputed after every read; it stays 0 when the
     * server sends no length.
     */
    public static int progressPercent;
    /**
     * Taken from the response's Content-Length; HttpURLConnection gives -1 when the header is
     * absent, which keeps progressPercent at 0.
     */
    public static int contentLength;
    /**
     * Running total of bytes read. It is reset only by the handler or by a cancel, so a new
     * download must start with it at 0.
     */
    public static int downloadedBytes;

    /**
     * Set by run() just before writing, and read later by checkPackageName and the install step,
     * so both need run() to have reached that point.
     */
    public static File apkFile;
    public DownloadHandler handler;
    public static final int MSG_UPDATE_PROGRESS = 1;
    public static final int MSG_DOWNLOAD_DONE = 2;
    public static final int MSG_DOWNLOAD_FAILED = 3;

    public static int getProgressPercent() {
        return progressPercent;
    }

    public static int getContentLength() {
        return contentLength;
    }

    /**
     * Returns the stored value so the call can be used inside an expression; the handler uses it
     * to reset the count to 0.
     */
    public static int setContentLength(int contentLength) {
        DownloadThread.contentLength = contentLength;
        return contentLength;
    }

    public static int getDownloadedBytes() {
        return downloadedBytes;
    }

    public static int setDownloadedBytes(int downloadedBytes) {
        DownloadThread.downloadedBytes = downloadedBytes;
        return downloadedBytes;
    }

    public static File getApkFile() {
        return apkFile;
    }

    /**
     * Dialog-mode variant: the handler gets no builder or notification manager, so only its mode 1
     * branches can work with it.
     */
    public DownloadThread(Context context) {
        this.context = context;
        handler = new DownloadHandler(context);
    }

    /**
     * Notification-mode variant: the caller's builder is modified in place on every progress
     * message.
     */
    public DownloadThread(Context context, Notification.Builder builder) {
        this.context = context;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        handler = new DownloadHandler(context, builder, notificationManager);
    }

    @Override
    public void run() {
        // With no URL configured the thread exits without sending any message, so neither the
        // dialog nor the notification is closed.
        if (UpdateConfig.apkUrl == null || "".equals(UpdateConfig.apkUrl)) {
            return;
        }
        URL url = null;
        InputStream stream = null;
        HttpURLConnection con = null;

        try {
            url = new URL(UpdateConfig.apkUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            return;
        }

        // IOExceptions from either attempt are only logged here; stream then stays null, and the
        // check further down reports the failure.
        try {
            try {
                con = (HttpURLConnection) url.openConnection();
                con.connect();
                contentLength = con.getContentLength();
                stream = con.getInputStream();
            } catch (FileNotFoundException e) {
                // the address may be a redirect: follow the Location header by hand
                con.disconnect();
                // A second connection with automatic redirects turned off returns the 3xx response
                // itself, so its Location header can be read.
                con = (HttpURLConnection) url.openConnection();
                con.setInstanceFollowRedirects(false);
                con.connect();
                String redirectUrl = con.getHeaderField("Location");
                if (redirectUrl == null) {
                    // No Location header means the error was not a redirect, so the original
                    // FileNotFoundException is rethrown to the outer catch.
                    throw e;
                }

                // Header text arrives as ISO-8859-1 characters. Re-decoding those bytes as UTF-8
                // turns, for example, the two characters of a UTF-8 'é' back into one 'é'; any
                // spaces are then removed.
                String finalRedirectUrl = new String(redirectUrl.getBytes("ISO-8859-1"), "UTF-8");
                finalRedirectUrl = finalRedirectUrl.replace(" ", "");

                // Only this single hop is followed by hand, and this connection keeps the default
                // redirect setting.
                con = (HttpURLConnection) new URL(finalRedirectUrl).openConnection();
                con.connect();
                contentLength = con.getContentLength();
                stream = con.getInputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The directory is created before the stream check, so it exists even when the
            // download failed; mkdir creates only the last path level.
            File apkDir = StorageUtils.getApkDir(context);
            if (!apkDir.exists()) {
                apkDir.mkdir();
            }

            if (stream == null) {
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                return;
            }

            apkFile = new File(apkDir, UpdateConfig.apkFileName);

            // Opening the stream truncates any earlier APK with the same name.
            FileOutputStream fos = new FileOutputStream(apkFile);
            int readsSinceProgress = 0;
            byte[] buf = new byte[1024];
            int len;

            while (true) {
                len = stream.read(buf);
                // read() returns -1 at the end of the stream; clamping to 0 leaves the total
                // unchanged on that final pass.
                downloadedBytes += Math.max(len, 0);
                // Float division keeps fractions: 500000 of 2000000 bytes gives 0.25 * 100 = 25,
                // whereas integer division would give 0.
                progressPercent = contentLength > 0 ? (int) (((float) downloadedBytes / contentLength) * 100) : 0;
                // A progress message goes out once every 512 reads (up to 512 KiB with full
                // 1024-byte reads) and again when the total reaches contentLength, so the
                // handler's queue stays short.
                if ((readsSinceProgress == 512) || downloadedBytes == contentLength) {
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    readsSinceProgress = 0;
                }
                readsSinceProgress++;

                // A read of 0 bytes or fewer is treated as the end and reported as done.
                if (len <= 0) {
                    handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
                    break;
                }
                fos.write(buf, 0, len);

                // The cancel flag is polled after each write; breaking here sends no done message
                // and leaves the partial file on disk.
                if (UpdateConfig.cancelDownload) {
                    break;
                }
            }

            fos.flush();
            fos.close();
            stream.close();
            con.disconnect();

            // A cancel resets the shared counters and the flag so the next download starts from
            // zero; interrupt() only sets this thread's own interrupt status.
            if (UpdateConfig.cancelDownload) {
                contentLength = 0;
                downloadedBytes = 0;
                UpdateConfig.cancelDownload = false;
                interrupt();
            }
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
        }
    }

    /**
     * Runs on the Looper of the thread that constructed it, and turns the worker's messages into
     * UI updates and the install step.
     */
    private static class DownloadHandler extends Handler {

        /**
         * Held weakly so that queued messages do not keep the dialog or activity reachable.
         */
        public WeakReference<Context> contextRef;
        public Notification.Builder builder;
        public NotificationManager notificationManager;

        public DownloadHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        public DownloadHandler(Context context, Notification.Builder builder, NotificationManager notificationManager) {
            contextRef = new WeakReference<Context>(context);
            this.builder = builder;
            this.notificationManager = notificationManager;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message message) {
            final Context context = contextRef.get();
            switch (message.what) {
                case MSG_UPDATE_PROGRESS:
                    // 1: progress shown in a dialog, 2: progress shown in a notification
                    switch (UpdateStyle.mode) {
                        case 1:
                            // Mode 1 needs the context passed to the constructor to be a
                            // DownLoadDialog; any other context fails this cast.
                            DownLoadDialog dialog = (DownLoadDialog) context;
                            dialog.progressBar.setProgress(getProgressPercent());
                            dialog.percentView.setText(getProgressPercent() + "%");
                            break;
                        case 2:
                            // The bar's maximum and position are raw byte counts while the text
                            // shows the percentage; all three branches use the same id, so each
                            // notify replaces the previous one.
                            builder.setProgress(getContentLength(), getDownloadedBytes(), false)
                                    .setContentText(context.getResources().getString(R.string.download_process) + getProgressPercent() + "%");
                            notificationManager.notify(1115, builder.build());
                            break;
                    }
                    break;
                case MSG_DOWNLOAD_DONE:
                    switch (UpdateStyle.mode) {
                        case 1:
                            DownLoadDialog dialog = (DownLoadDialog) context;
                            dialog.finish();
                            break;
                        case 2:
                            builder.setTicker(context.getResources().getString(R.string.download_done));
                            // The finished state is posted once so the ticker appears, and then
                            // the same id is cancelled to remove the notification.
                            notificationManager.notify(1115, builder.build());
                            notificationManager.cancel(1115);
                            break;
                    }
                    setContentLength(0);
                    setDownloadedBytes(0);
                    UpdateConfig.downloadState = 1;
                    // The showing flag is cleared only when dialogs are enabled, so it no longer
                    // reports a visible dialog.
                    if (UpdateConfig.dialogEnabled) {
                        UpdateConfig.dialogShowing = false;
                    }

                    // Installation happens only when the downloaded APK declares the running app's
                    // package; otherwise checkPackageName shows a toast and nothing is installed.
                    if (checkPackageName(context)) {
                        try {
                            // chmod 755 makes the file readable by other processes; waitFor blocks
                            // until the command ends, and any error is only logged.
                            Runtime.getRuntime().exec("chmod 755 " + apkFile).waitFor();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        InstallUtils.installApk(context, apkFile);
                    }
                    break;
                case MSG_DOWNLOAD_FAILED:
                    switch (UpdateStyle.mode) {
                        case 1:
                            ((DownLoadDialog) context).finish();
                            break;
                        case 2:
                            notificationManager.cancel(1115);
                            break;
                    }
                    setContentLength(0);
                    setDownloadedBytes(0);
                    if (UpdateConfig.dialogEnabled) {
                        UpdateConfig.dialogShowing = false;
                    }
                    break;
            }
        }
    }

    /**
     * Same result and the same toast side effect as checkPackageName.
     */
    public static boolean isPackageValid(Context context) {
        return checkPackageName(context);
    }

    /**
     * Compares the package name read from apkFile with context.getPackageName(). It needs apkFile
     * set by run() and must be called on a thread with a Looper, because the mismatch branch shows
     * a Toast.
     */
    public static boolean checkPackageName(Context context) {

        final String apkPackageName = ApkUtils.getPackageNameFromApk(context, apkFile.toString());
        final String appPackageName = context.getPackageName();

        if (apkPackageName.equals(appPackageName)) {
            return true;
        } else {
            Toast.makeText(context, "checkPackageName false", Toast.LENGTH_LONG).show();

        }

        return false;
    }
}
