package app.bluetooth;

import android.os.Message;

import com.brinetix.a2dphelper.A2DPHelperFloatView;

import java.util.TimerTask;

/**
 * A TimerTask runs on the timer's thread, so hiding the view is handed to the view's handler.
 */
public class FloatHideTask extends TimerTask {
  public final A2DPHelperFloatView view;

  public FloatHideTask(A2DPHelperFloatView view) {
    this.view = view;
  }

  public void run() {
    // obtainMessage reuses a pooled Message, and the handler matches it by what == MSG_HIDE.
    Message localMessage = this.view.handler.obtainMessage();
    localMessage.what = this.view.MSG_HIDE;
    this.view.handler.sendMessage(localMessage);
  }
}
