/*
 * Settings dropdown with four entries and the two single-choice dialogs behind them. One instance,
 * from getInstance, keeps the resolution and proportion indexes that the dialog listeners share.
 * Opening a dialog seeds the index from AppPrefs, each list tap overwrites it, and the positive
 * button pushes it to ServiceController; cancel leaves the setting unchanged. The static
 * showResolution and showProportion give the listener classes access to the private dialog
 * builders.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.config2.AppPrefs;

import com.example.MR.R;

/**
 * 功能选择列表、二级列表的点击
 * 清晰度、投影模式的设置
 * 退出应用的实现
 */

public class SettingsMenu {

    /**
     * List positions in the proportion dialog: 0 turns proportional scaling off, 1 turns it on.
     */
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;

    public static SettingsMenu instance = null;

    /**
     * Index into the resolution list; ResolutionConfirmListener reads it when the positive button
     * is pressed.
     */
    public int resolution = 0;
    public int proportion = MODE_FIRST;

    public static SettingsMenu getInstance() {
        if(instance == null){
            instance = new SettingsMenu();
        }
        return instance;
    }

    /**
     * 显示投影模式功能
     * @param context 显示投影模式设置对话框
     */
    private void buildProportionDialog(final Context context) {
        // Seeded from the stored flag so the preselected item matches it, and confirming without a
        // tap re-applies the current setting.
        proportion = AppPrefs.getInstance().isPropScaleEnabled() ? MODE_SECOND : MODE_FIRST;
        // The array's order must match MODE_FIRST and MODE_SECOND, because the chosen index is
        // compared with MODE_SECOND.
        final String[] proportionArrays = context.getResources().getStringArray(R.array.proportion_video_spinner);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.choice_proportion))
                .setSingleChoiceItems(proportionArrays, proportion,new ProportionChoiceListener(this))
                .setPositiveButton(context.getResources().getString(R.string.ensure),new ProportionConfirmListener(this))
                .setNegativeButton(context.getResources().getString(R.string.cancel),new ProportionCancelListener(this))
                .create();
        // Outside taps don't close it, so it ends through its buttons or a back press.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Buttons are looked up after show(), because AlertDialog creates them only when shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.head_color));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.head_color));
    }

    public void showPopup(View v, final Context context){
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.window_popup, null);
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Fixed width of 500 pixels; height wraps the menu.
        popupWindow.setWidth(500);
        popupWindow.setOutsideTouchable(true);
        //下面这个不能少，否则点击空白处不能消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(layout);
        // Drops below the anchor view v; each item's listener gets this popup so it can dismiss it
        // first.
        popupWindow.showAsDropDown(v);
        layout.findViewById(R.id.setting_clarity).setOnClickListener(
                new ClarityClickListener(this, popupWindow, context));
        layout.findViewById(R.id.setting_proportion).setOnClickListener(
                new ProportionClickListener(this, popupWindow, context));
        layout.findViewById(R.id.about_us_id).setOnClickListener(
                new AboutClickListener(this, popupWindow, context));
        layout.findViewById(R.id.quit_app_id).setOnClickListener(
                new QuitClickListener(this, popupWindow));
    }

    /**
     * 显示清晰度功能
     * @param context context
     */
    private void buildResolutionDialog(final Context context) {
        // resolution takes the stored value, and is reset with the stored pref below, so it
        // matches the item the list preselects.
        resolution = AppPrefs.getInstance().getVideoDimension();
        // Stored values above 1 are written back as 0, so a stored 2 becomes 0 in prefs and in
        // resolution; values 0 and 1 pass through.
        if(AppPrefs.getInstance().getVideoDimension() > 1){
            AppPrefs.getInstance().setVideoDimension(MODE_FIRST);
            resolution = MODE_FIRST;
        }
        final String[] resolutionArrays = context.getResources().getStringArray(R.array.dimens_video_spinner);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.choice_resolution))
                .setSingleChoiceItems(resolutionArrays, AppPrefs.getInstance().getVideoDimension(),new ResolutionChoiceListener(this))
                .setPositiveButton(context.getResources().getString(R.string.ensure),new ResolutionConfirmListener(this))
                .setNegativeButton(context.getResources().getString(R.string.cancel),new ResolutionCancelListener(this))
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.head_color));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.head_color));
    }


    /**
     * Static entry used by ClarityClickListener, which can't call the private builder.
     */
    public static void showResolution(SettingsMenu settingsMenu, Context context) {
        settingsMenu.buildResolutionDialog(context);
    }

    /**
     * Static entry used by ProportionClickListener to reach the private proportion builder.
     */
    public static void showProportion(SettingsMenu settingsMenu, Context context) {
        settingsMenu.buildProportionDialog(context);
    }
}
