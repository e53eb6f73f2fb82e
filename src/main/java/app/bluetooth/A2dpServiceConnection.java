/*
 * Bridges Android's bind callbacks into A2dpHelper: it sets the helper's service reference on
 * connect and clears it on disconnect, so helper calls skip the service while it is gone.
 */
package app.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brinetix.a2dphelper.A2dpControlService;

public class A2dpServiceConnection implements ServiceConnection {
  public final A2dpHelper helper;

  public A2dpServiceConnection(A2dpHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // The cast holds only for a local binder in the same process.
    A2dpControlService.LocalBinder binder = (A2dpControlService.LocalBinder) service;
    this.helper.service = binder.getService();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    this.helper.service = null;
  }
}
