/*
 * Forwards both image and video capture results to the activity's camera view. Only the file path
 * is passed on, and the bitmap argument is not used in either case.
 */
package eshow.sender.listeners;

import android.graphics.Bitmap;

import com.brinetix.sender.PreviewActivity;

import eshow.preview.camera.CaptureCallback;

public class PreviewCallbackAdapter implements CaptureCallback {
    public final PreviewActivity activity;

    public PreviewCallbackAdapter(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageCaptured(Bitmap bitmap, String path) {
        activity.cameraView.handleCapture(path);
    }

    @Override
    public void onVideoCaptured(String path, Bitmap bitmap) {
        activity.cameraView.handleCapture(path);
    }
}
