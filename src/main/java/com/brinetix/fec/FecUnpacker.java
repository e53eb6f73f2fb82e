/*
 * Keeps one native frame unpacker whose state lives in static fields, so every instance shares the
 * same buffer, array and callback. The constructor registers a direct buffer of MAX_FRAME_SIZE
 * bytes with the native side before calling init. Data units then go in through
 * nativeFecUnpackerWriteDataUnit. When the native side rebuilds a frame, it calls
 * onFecUnpackerFrame, which copies the frame into a reused array and hands it to the callback.
 */
package com.brinetix.fec;

import java.nio.ByteBuffer;

public class FecUnpacker {

	static {
        System.loadLibrary("funpacker");
	}
	public static OnFrameCallback callback;

	public static ByteBuffer buffer;
	/**
	 * The same array goes to every onFrame call, so the next frame overwrites its contents.
	 */
	public static byte[] frame;
	public static final int MAX_FRAME_SIZE = 3133440;

	public interface OnFrameCallback
	{
		public void onFrame(byte[] data, int size);
	}
	public static String TAG = "FecUnpacker";

	public FecUnpacker() {
		new StringBuilder("getNativeVersion:").append(getNativeVersion()).toString();
		buffer = ByteBuffer.allocateDirect(MAX_FRAME_SIZE);
		nativeSetUnpackerFrameDirectBuffer(buffer, MAX_FRAME_SIZE);
		frame = new byte[MAX_FRAME_SIZE];
        nativeFecUnpackerInit(0);
    }
    
    public void Destroy(){
        nativeFecUnpackerUninit();
        buffer = null;
    }

    private native int nativeFecUnpackerInit(int reserved4k);
    private native int nativeFecUnpackerUninit();
    public native void nativeSetUnpackerFrameDirectBuffer(Object buffer, int size);
    public native String getNativeVersion();
    /**
     * Parse data block
     * @param data data buffer to parse
     * @param size size of buffer
     * @return parsed result
     */
    public static native int nativeFecUnpackerWriteDataUnit(byte[] data, int size);

	//called by jni only
	public static void onFecUnpackerFrame(int size) {
		// Rewinding sets the position back to 0, so each frame is read from the start. A size
		// above MAX_FRAME_SIZE makes get throw.
		buffer.rewind();
		buffer.get(frame, 0, size);
		OnFrameCallback cb = callback;
		if(cb != null) {
			cb.onFrame(frame, size);
		}
	}
	public static void setOnFrameCallback(OnFrameCallback cb) {
		callback = cb;
	}
}
