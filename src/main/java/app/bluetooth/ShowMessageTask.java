package app.bluetooth;

import android.os.Message;

import com.brinetix.a2dphelper.A2DPHelperFloatView;

import java.util.TimerTask;

public class ShowMessageTask extends TimerTask {
  public final A2DPHelperFloatView view;

  public ShowMessageTask(A2DPHelperFloatView view) {
    this.view = view;
  }

  public void run() {
    // obtainMessage reuses a pooled Message, and the handler matches it by what == 100.
    Message localMessage = this.view.handler.obtainMessage();
    localMessage.what = 100;
    this.view.handler.sendMessage(localMessage);
  }
}
