/*
 * Shows the developer settings screen. onCreate fills two radio groups from AppPrefs, the encoding
 * choice and the frame level. It then attaches one shared SettingCheckListener that writes later
 * changes back, and an exit listener on the exit view.
 */
package com.brinetix.sender.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.MR.R;

import app.config2.AppPrefs;
import app.ui.action.ExitClickListener;
import app.ui.action.SettingCheckListener;

/**
 * Developer settings, opened by five taps on the about screen's version: hardware or software
 * encoding and the FEC frame level (0 to 3) that MediaService applies when it starts.
 */
public class settingActivity extends FragmentActivity {

	public RadioGroup encodingGroup;
	public RadioGroup frameLevelGroup;

	/**
	 * Starts the screen from any context.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, settingActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		encodingGroup = (RadioGroup) findViewById(R.id.setting_encoding);
		frameLevelGroup = (RadioGroup) findViewById(R.id.setting_frame_level);
		// The saved values are checked before the listener is attached, so restoring them does not
		// write them back. The saved frame level is used as a child index, so the group's children
		// must be the level buttons in order, 0 to 3.
		encodingGroup.check(AppPrefs.getInstance().isHwAccelEnabled() ? R.id.setting_hardware : R.id.setting_software);
		((RadioButton) frameLevelGroup.getChildAt(AppPrefs.getInstance().getFrameLevel())).setChecked(true);

		// One listener serves both groups and tells them apart by comparing with encodingGroup, so
		// that field must be set before any change fires.
		SettingCheckListener listener = new SettingCheckListener(this);
		encodingGroup.setOnCheckedChangeListener(listener);
		frameLevelGroup.setOnCheckedChangeListener(listener);
		findViewById(R.id.setting_exit).setOnClickListener(new ExitClickListener(this));
	}
}
