package eshow.preview.camera;

import android.graphics.Bitmap;

/**
 * The camera view calls this when a photo or a video has been saved to path.
 */
public interface CaptureCallback {
	void onImageCaptured(Bitmap bitmap, String path);
	/**
	 * The path comes first here, unlike in onImageCaptured.
	 */
	void onVideoCaptured(String path, Bitmap bitmap);
}
