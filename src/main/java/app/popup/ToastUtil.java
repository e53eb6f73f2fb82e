/*
 * Builds and shows a toast whose custom view is a LinearLayout with the toast_corner background
 * holding one TextView at text size 18 with 16/8 padding.
 */
package app.popup;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.R;

public class ToastUtil {

    /**
     * Centers the toast on the screen and top-aligns the text inside the layout.
     */
    public static void showToast(String m, Context context){
        Toast mToast = new Toast(context);
        LinearLayout root = new LinearLayout(context);
        root.setBackgroundResource(R.drawable.toast_corner);
        root.setGravity(Gravity.TOP);
        TextView view = new TextView(context);
        view.setText(m);
        // setTextSize(float) uses sp units, while setPadding takes pixels, so the padding does not
        // scale with screen density.
        view.setTextSize(18);
        view.setPadding(16, 8, 16, 8);
        root.addView(view);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setView(root);
        mToast.show();
    }

    /**
     * Resolves the string resource first, centers the text vertically in the layout and keeps the
     * toast's default position.
     */
    public static void showToastResId(int resid,Context context){
        String m = context.getResources().getString(resid);
        Toast mToast = new Toast(context);
        LinearLayout root = new LinearLayout(context);
        root.setBackgroundResource(R.drawable.toast_corner);
        root.setGravity(Gravity.CENTER_VERTICAL);
        TextView view = new TextView(context);
        view.setText(m);
        view.setTextSize(18);
        view.setPadding(16, 8, 16, 8);
        root.addView(view);
        mToast.setView(root);
        mToast.show();
    }
}
