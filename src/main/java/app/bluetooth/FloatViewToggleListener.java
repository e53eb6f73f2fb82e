/*
 * Click handler that shows the float view's menu when it is hidden and hides it when it is shown,
 * except while an animation is running.
 */
package app.bluetooth;

import android.view.View;

import com.brinetix.a2dphelper.A2DPHelperFloatView;

public class FloatViewToggleListener implements View.OnClickListener {
  public final A2DPHelperFloatView view;

  public FloatViewToggleListener(A2DPHelperFloatView view) {
    this.view = view;
  }

  @Override
  public void onClick(View view) {
    // Clicks are ignored while the animating flag is set; FloatViewHandler clears it on
    // MSG_NOTIFY_END.
    if(!A2DPHelperFloatView.isAnimating(this.view)) {
      // Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the menu is shown.
      if(A2DPHelperFloatView.getMenuView(this.view).getVisibility() == View.VISIBLE) {
        A2DPHelperFloatView.getMenuView(this.view).setVisibility(View.GONE);
      } else {
        A2DPHelperFloatView.getMenuView(this.view).setVisibility(View.VISIBLE);
      }
    }
  }
}
