/*
 * Applies two timed events to the float view on the handler's thread. A fade sets the side image,
 * dims the view, snaps it to its edge and hides the menu. A notify end clears the animation view
 * and the animating flag.
 */
package app.bluetooth;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brinetix.a2dphelper.A2DPHelperFloatView;

public class FloatViewHandler extends Handler {
  public final A2DPHelperFloatView view;

  public FloatViewHandler(A2DPHelperFloatView view) {
    this.view = view;
  }

  @Override
  public void handleMessage(Message msg) {
    // MSG_HIDE is sent by hide() and FloatHideTask, MSG_NOTIFY_END by NotifyEndTask.
    if(msg.what == this.view.MSG_HIDE) {
      // The pending flag is cleared first, so a second MSG_HIDE does nothing until it is set again.
      if(A2DPHelperFloatView.isFadePending(this.view)) {
        A2DPHelperFloatView.setFadePending(this.view, false);

        // The side chooses both the edge image and the edge that snapToSide moves the view to.
        if(A2DPHelperFloatView.isOnRightSide(this.view)) {
          A2DPHelperFloatView.getFloatImage(this.view).setImageResource(R.drawable.pj_image_float_right);
        }else {
          A2DPHelperFloatView.getFloatImage(this.view).setImageResource(R.drawable.pj_image_float_left);
        }

        // Sets the window alpha to 10% opacity; updateViewLayout is needed for the new alpha to
        // take effect.
        A2DPHelperFloatView.getWindowParams(this.view).alpha = .1F;
        A2DPHelperFloatView.getWindowManager(this.view).updateViewLayout(this.view, A2DPHelperFloatView.getWindowParams(this.view));
        A2DPHelperFloatView.snapToSide(this.view, A2DPHelperFloatView.isOnRightSide(this.view));
        A2DPHelperFloatView.getMenuView(this.view).setVisibility(View.GONE);
      }
    } else if(msg.what == this.view.MSG_NOTIFY_END) {
      A2DPHelperFloatView.getAnimView(this.view).clearAnimation();
      A2DPHelperFloatView.getAnimView(this.view).setVisibility(View.GONE);
      // Clearing this flag lets FloatViewToggleListener respond to clicks again.
      A2DPHelperFloatView.setAnimating(this.view, false);
    }
    super.handleMessage(msg);
  }
}
