/*
 * Shows a full-screen camera capture screen built on JCameraView, with videos saved to a "JCamera"
 * folder under external storage. The screen registers in AppState's activity list on create and
 * leaves it on destroy. The camera's result and error callbacks go to PreviewCallbackAdapter and
 * PreviewPermissionCallback. A broadcast receiver finishes the screen when the system reports the
 * Home key, and pause and resume are passed on to the camera view.
 */
package com.brinetix.sender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.cameralibrary.JCameraView;
import com.example.MR.R;

import app.config2.AppState;
import eshow.sender.listeners.PreviewCallbackAdapter;
import eshow.sender.listeners.PreviewPermissionCallback;

import java.io.File;

public class PreviewActivity extends FragmentActivity{

	public JCameraView cameraView;
	public HomeKeyReceiver homeKeyReceiver;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        AppState.ACTIVITIES.add(this);
        cameraView = (JCameraView) findViewById(R.id.jcameraview);
        // Path is the external storage root plus the separator and "JCamera".
        cameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera");
        cameraView.setFeatures(259);
        cameraView.setMediaQuality(1600000);
        homeKeyReceiver = new HomeKeyReceiver();
        // Registered here and unregistered in onDestroy, so each created instance holds exactly
        // one registration.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        cameraView.setJCameraLisenter(new PreviewCallbackAdapter(this));
        cameraView.setErrorLisenter(new PreviewPermissionCallback(this));
    }

    
	class HomeKeyReceiver extends BroadcastReceiver {
		public String reasonKey = "reason";
		// 按下"Home"键盘
		public String homeKeyValue = "homekey";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The Home key arrives as a close-system-dialogs broadcast whose "reason" extra is
			// "homekey". Other reasons, such as recent apps, are ignored.
			if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if (TextUtils.equals(homeKeyValue, reason)) {
					finish();
				}
			}
		}
	}
	
	  @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Unregisters before the activity-list cleanup, matching the single registration made
	        // in onCreate.
	        unregisterReceiver(homeKeyReceiver);
	        AppState.finishActivitiesOf(PreviewActivity.class);
	        AppState.ACTIVITIES.remove(this);

	    }
	  @Override
	    public void onPause() {
	        super.onPause();
	        cameraView.d();
	    }

	    @Override
	    public void onResume() {

	        super.onResume();
	        cameraView.e();
	    }


	    @Override
	    public void onStart() {

	        super.onStart();

	        // These flags hide the status and navigation bars and lay content out beneath them.
	        // They are set on every start so full screen returns when the activity comes back to
	        // the foreground.
	        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	        getWindow().getDecorView()
	                .setSystemUiVisibility(flag);
	    }
}
