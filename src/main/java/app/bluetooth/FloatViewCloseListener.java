/*
 * Click handler for the float view's close control: it hides the menu first, then passes the close
 * to the float view.
 */
package app.bluetooth;

import android.view.View;

import com.brinetix.a2dphelper.A2DPHelperFloatView;

public class FloatViewCloseListener implements View.OnClickListener {
  public final A2DPHelperFloatView view;

  public FloatViewCloseListener(A2DPHelperFloatView view) {
    this.view = view;
  }

  @Override
  public void onClick(View view) {
    A2DPHelperFloatView.getMenuView(this.view).setVisibility(View.GONE);
    A2DPHelperFloatView.onCloseClicked(this.view);
  }
}
