/*
 * Timer task that posts MSG_NOTIFY_END to the float view's handler, so the animation cleanup runs
 * off the timer thread.
 */
package app.bluetooth;

import com.brinetix.a2dphelper.A2DPHelperFloatView;

import java.util.TimerTask;

public class NotifyEndTask extends TimerTask {
  public final A2DPHelperFloatView view;

  public NotifyEndTask(A2DPHelperFloatView view) {
    this.view = view;
  }

  public void run() {
    this.view.handler.sendEmptyMessage(this.view.MSG_NOTIFY_END);
  }
}
