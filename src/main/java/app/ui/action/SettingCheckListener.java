package app.ui.action;

import android.widget.RadioGroup;

import com.brinetix.sender.component.settingActivity;
import com.example.MR.R;

import app.config2.AppPrefs;
import app.control.ServiceController;

/**
 * Stores what is chosen on the developer settings screen: the encoding, or the frame level
 * (the chosen button's place in its group, 0 to 3).
 */
public class SettingCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final settingActivity activity;

    public SettingCheckListener(settingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One listener serves both groups. Any group other than encodingGroup is treated as the
        // frame-level group.
        if (group == activity.encodingGroup) {
            // Any button other than setting_hardware means software encoding.
            boolean isByHardware = checkedId == R.id.setting_hardware;
            AppPrefs.getInstance().setHwAccelEnabledFlag(isByHardware);
            ServiceController.getInstance().setHwAccelEnabled(isByHardware);
        } else {
            // The level is the child index, not the view id, so a non-button child shifts the
            // levels. A cleared group finds no view and stores -1.
            AppPrefs.getInstance().setFrameLevel(group.indexOfChild(group.findViewById(checkedId)));
        }
    }
}
