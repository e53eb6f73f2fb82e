package cn.talvezo.updatefun.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talvezo.updatefun.module.DownloadThread;
import updatefun.lib.core.R;

/**
 * Downloads the update (UpdateStyle.mode 1) and shows its progress; DownloadThread updates the
 * bar and the percentage and finishes this screen when the APK is in.
 */
public class DownLoadDialog extends Activity {

    public ProgressBar progressBar;
    public TextView percentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_dialog);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        percentView = (TextView) findViewById(R.id.download_percent);
        // Started only after both views are found, since the thread writes to them. Each onCreate
        // starts another download.
        new DownloadThread(this).start();
    }
}
