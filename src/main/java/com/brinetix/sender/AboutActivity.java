/*
 * Shows the app version, colours the status bar and attaches click listeners to the update link
 * and the version text. Static accessors that take the activity let other classes read and change
 * its click count and context.
 */
package com.brinetix.sender;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.example.MR.R;

import app.config2.AppState;
import app.util.statusbar.StatusBar;
import eshow.sender.listeners.AboutLinkClickListener;
import eshow.sender.listeners.DeveloperModeClickListener;

/***
 * 这是一个关于的界面
 * 包含同步版本和软解码
 *
 */
public class AboutActivity extends FragmentActivity {

	public Context activityContext;
	public int clickCount = 0;

	public static int getClickCount(AboutActivity activity) {
		return activity.clickCount;
	}

	// returns the count before incrementing
	public static int incrementClickCount(AboutActivity activity) {
		return activity.clickCount++;
	}

	public static Context getActivityContext(AboutActivity activity) {
		return activity.activityContext;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		TextView tvVersionText = (TextView) findViewById(R.id.tv_version_text);
		// Stays null until onCreate runs, so getActivityContext returns null before then.
		activityContext = this;
		StatusBar.setStatusBarColor(this, ContextCompat.getColor(this, R.color.head_color),0);
		//获取软件版本号，对应AndroidManifest.xml下android:versionName
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			StringBuilder version = new StringBuilder();
			// For example, versionName "2.1" with HW_ACC_DEFAULT false gives "V2.1_sw".
			version.append("V").append(info.versionName);
			//是否启用了软解码
			if(!AppState.HW_ACC_DEFAULT){
				version.append("_sw");
			}
			tvVersionText.setText(version.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.update_version).setOnClickListener(new AboutLinkClickListener(this));
		// Both listeners are given this activity.
		findViewById(R.id.tv_version_text).setOnClickListener(new DeveloperModeClickListener(this));
	}

	/**
	 * Returns the value it stored, so the caller can use it directly.
	 */
	public static int setClickCount(AboutActivity activity, int count) {
		activity.clickCount = count;
		return count;
	}





}
