/*
 * Short-lived activity that asks the user for screen-capture permission for a target device passed
 * in the serializable extra "deviceModel". If permission is granted, it sends the media-ready
 * action as a local broadcast, carrying the device host as "ipaddress" together with the extras of
 * the permission result, which MediaService's receiver picks up. After any result it finishes.
 */
package com.peldazo.eshowmedia.service;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import app.config2.AppState;
import app.model.PeerAddress;

public class ServiceActivity extends FragmentActivity {
    public String TAG = ServiceActivity.class.getSimpleName();
    public Context activityContext;
    public PeerAddress deviceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;

        // Without the extra no request is made, and the activity stays open because finish() is
        // called only from onActivityResult.
        if (getIntent() != null && (getIntent().getSerializableExtra("deviceModel") != null)) {
            deviceInfo = (PeerAddress) getIntent().getSerializableExtra("deviceModel");
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mediaProjectionManager != null) {
                // AppState.NOTIFY_ID serves as the request code and is checked again in
                // onActivityResult.
                startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), AppState.NOTIFY_ID);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppState.NOTIFY_ID == requestCode && resultCode == RESULT_OK) {
            Intent intent = new Intent("com.example.eshowpro.ACTION_MEDIA_READY");
            intent.putExtra("ipaddress", deviceInfo.host);
            // Copies every extra of the permission result Intent, so the receiver gets the capture
            // grant along with the host.
            intent.putExtras(data);
            LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);
        }
        // Called for denials and for other request codes too, so the activity closes after any
        // result.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
