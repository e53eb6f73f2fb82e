/*
 * Shows a non-cancelable AlertDialog holding an InputCodeLayout where a verification code is
 * typed, and hides the soft keyboard afterwards. The code moves through shared state, not through
 * the dialog. CodeInputListener writes it to AppState.PIN_CODE when input completes.
 * ConfirmClickListener reads it there and calls the CodeCallback only if it is non-empty, while
 * CancelClickListener clears it. getInstance hands out one lazily created instance.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.R;
import com.brinetix.sender.util.InputCodeLayout;

/**
 * showCodeDialog does not reset AppState.PIN_CODE, so on opening the value is whatever earlier
 * input or an exit press left there.
 */
public class AuthCodeDialog {
    public String tagName = AuthCodeDialog.class.getSimpleName();
    public static AuthCodeDialog authCodeDialog;

    /**
     * 取得认证码对话框的单例
     * @return AuthCodeDialog类型实例
     */
    public static AuthCodeDialog getInstance(){
        // Creates the instance on the first call; later calls return that same object.
        if(null == authCodeDialog){
            authCodeDialog = new AuthCodeDialog();
        }
        return authCodeDialog;
    }

    /**
     * 显示设备验证码弹出对话框
     *
     * @param context         调用该方法的activity上下文对象
     * @param codeCallback    验证回调对象
     */
    public void showCodeDialog(Context context, CodeCallback codeCallback) {
        // 获取布局文件
        View inputLayout = LayoutInflater.from(context).inflate(R.layout.authentication_check_code, null);
        // The layout goes to both button listeners so they can hide the keyboard through its
        // window token.
        InputCodeLayout codeLayout = ((InputCodeLayout) inputLayout.findViewById(R.id.inputCodeLayout));

        // 设置输入完成的监听
        codeLayout.setOnInputCompleteListener(new CodeInputListener(this));

        // 弹出的对话框
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.get_verfication_code))//标题
                .setView(inputLayout)   //指定自定义layout
                .setPositiveButton(context.getResources().getString(R.string.complete), new ConfirmClickListener(this, codeCallback, codeLayout))
                .setNegativeButton(context.getResources().getString(R.string.exit), new CancelClickListener(this, codeLayout))
                .setCancelable(false)    //点击对话框外部不消失
                .create();

        // 弹出对话框
        dialog.show();
        //修改确定按钮的颜色
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.head_color));
        //修改取消按钮的颜色
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.head_color));
    }

    /**
     * 隐藏键盘
     *
     * @param view 传入任意视图
     */
    public void hideKeyboard(View view) {
        // Only the view's window token is used, so the view just has to belong to the window whose
        // keyboard should close; the call is skipped if no input method service is returned.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
