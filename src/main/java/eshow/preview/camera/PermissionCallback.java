package eshow.preview.camera;

/**
 * The camera view calls this when it cannot record sound or cannot use the camera.
 */
public interface PermissionCallback {
	void onAudioPermissionDenied();
	void onError();
}
