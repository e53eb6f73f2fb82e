package app.mirror.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastTask implements Runnable {
    public final TvMirrorClient owner;
    public final Context context;
    public final String message;

    public ToastTask(TvMirrorClient owner, Context context, String message) {
        this.owner = owner;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // Toast needs a Looper on its thread. This worker prepares one and quits it once the
        // toast has had its time, so loop() returns and the thread ends.
        Looper.prepare();
        Toast.makeText(this.context, this.message, Toast.LENGTH_SHORT).show();
        final Looper looper = Looper.myLooper();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                looper.quitSafely();
            }
        }, 3500);
        Looper.loop();
    }
}
