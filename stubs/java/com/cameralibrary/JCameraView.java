package com.cameralibrary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import eshow.preview.camera.CaptureCallback;
import eshow.preview.camera.PermissionCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the camera view library, which these machines can't have (not the app's code):
 * the back camera's preview through android.hardware.Camera (Robolectric's ShadowCamera in tests).
 * A tap takes a photo; a long press starts a video and the next tap ends it. Each file is saved
 * under the save path and reported to the CaptureCallback.
 */
public class JCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback,
		View.OnClickListener, View.OnLongClickListener {
	/** Feature bits: photos on a tap, videos on a long press. */
	public static final int PHOTO = 1, VIDEO = 2;
	public String savePath;
	public int features = PHOTO | VIDEO;
	public int bitRate;
	public CaptureCallback captureCallback;
	public PermissionCallback errorCallback;
	public Camera camera;
	public boolean surfaceReady;
	public MediaRecorder recorder;
	public String videoPath;

	public JCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public void setSaveVideoPath(String path) { savePath = path; }
	public void setFeatures(int features) { this.features = features; }
	public void setMediaQuality(int bitRate) { this.bitRate = bitRate; }
	public void setJCameraLisenter(CaptureCallback callback) { captureCallback = callback; }
	public void setErrorLisenter(PermissionCallback callback) { errorCallback = callback; }

	/** Pause: ends a recording and frees the camera. */
	public void d() {
		stopVideo();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Resume: opens the camera and shows its preview. */
	public void e() {
		if (camera != null) return;
		try {
			camera = Camera.open();
		} catch (RuntimeException ex) {
			camera = null;
		}
		if (camera == null) errorCallback.onError();
		else startPreview();
	}

	/** Hands a saved photo or video on to the gallery. */
	public void handleCapture(String path) {
		MediaScannerConnection.scanFile(getContext(), new String[]{path}, null, null);
	}

	void startPreview() {
		if (camera == null || !surfaceReady) return;
		try {
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch (IOException ex) {
			errorCallback.onError();
		}
	}

	String newFile(String prefix, String suffix) {
		File dir = new File(savePath);
		dir.mkdirs();
		return new File(dir, prefix + System.currentTimeMillis() + suffix).getPath();
	}

	@Override
	public void onClick(View v) {
		if (recorder != null) stopVideo();
		else if (camera != null && (features & PHOTO) != 0) camera.takePicture(null, null, this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera c) {
		String path = newFile("IMG_", ".jpg");
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
		} catch (IOException ex) {
			errorCallback.onError();
			return;
		}
		startPreview();
		captureCallback.onImageCaptured(BitmapFactory.decodeByteArray(data, 0, data.length), path);
	}

	@Override
	public boolean onLongClick(View v) {
		if (camera == null || recorder != null || (features & VIDEO) == 0) return false;
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			errorCallback.onAudioPermissionDenied();
			return true;
		}
		videoPath = newFile("VID_", ".mp4");
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		if (bitRate > 0) recorder.setVideoEncodingBitRate(bitRate);
		recorder.setOutputFile(videoPath);
		recorder.setPreviewDisplay(getHolder().getSurface());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException ex) {
			recorder.release();
			recorder = null;
			camera.lock();
			errorCallback.onError();
		}
		return true;
	}

	void stopVideo() {
		if (recorder == null) return;
		boolean saved = true;
		try {
			recorder.stop();
		} catch (RuntimeException ex) {
			// Stopped before any frame was written: the file holds no video.
			saved = false;
			new File(videoPath).delete();
		}
		recorder.release();
		recorder = null;
		camera.lock();
		if (saved) captureCallback.onVideoCaptured(videoPath,
				ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) camera.stopPreview();
	}
}
