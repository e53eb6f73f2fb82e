/*
 * Bridges OkhttpUtil upload events to the ProgressDialog owned by an UploadThread, fetching that
 * dialog through UploadThread.getProgressDialog on each event.
 */
package app.mirror.upload;

import android.app.ProgressDialog;

import okhttp3.Call;
import okhttputil.callback.OkhttpCallback;

/**
 * Upload callbacks: progress moves the dialog's bar; both failure and response dismiss the
 * dialog.
 */
public class UploadCallback extends OkhttpCallback {
    public final UploadThread uploader;

    public UploadCallback(UploadThread uploader) {
        this.uploader = uploader;
    }

    @Override
    public void onFailure(Call call, Exception e) {
        UploadThread.getProgressDialog(this.uploader).dismiss();
    }

    @Override
    public void onProgress(float v, long l) {
        ProgressDialog pd = UploadThread.getProgressDialog(this.uploader);

        int rv = pd.getMax();
        // v is treated as a fraction from 0 to 1; with the dialog's max of 100, a v of 0.42 gives
        // progress 42. The long argument is ignored.
        int process = (int) (v * rv);
        UploadThread.getProgressDialog(this.uploader).setProgress(process);
    }

    @Override
    public void onResponse(String s) {
        UploadThread.getProgressDialog(this.uploader).dismiss();
    }
}
