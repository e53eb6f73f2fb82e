/*
 * Handles permission callbacks from the camera preview. A denied audio permission shows a short
 * toast with the set_audio_permission string, and onError does nothing.
 */
package eshow.sender.listeners;

import android.widget.Toast;

import com.brinetix.sender.PreviewActivity;
import com.example.MR.R;

import eshow.preview.camera.PermissionCallback;

public class PreviewPermissionCallback implements PermissionCallback {
    public final PreviewActivity activity;

    public PreviewPermissionCallback(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioPermissionDenied() {
        Toast.makeText(activity, activity.getResources().getString(R.string.set_audio_permission), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
    }
}
