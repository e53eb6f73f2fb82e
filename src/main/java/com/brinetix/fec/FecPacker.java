package com.brinetix.fec;

import java.nio.ByteBuffer;

public class FecPacker {
	static {
        System.loadLibrary("fpacker");
	}

	/**
	 * Static fields are shared, so a second packer or Destroy replaces or clears the state that
	 * every instance and the callback use.
	 */
	public static ByteBuffer buffer;
	public static byte[] dataUnit;
	public static OnDataUnitCallback callback;
	public static final int BUFFER_SIZE = 2048;
	public static String TAG = "FecPacker";
	public interface OnDataUnitCallback
	{
		public void onDataUnit(byte[] data, int size);
	}

	/***
	 * Create a new packer instance
	 * 
	 * @param workDataUnitCnt Number of data block
	 * @param workFecUnitCnt Number of FEC data block
	 */
    public FecPacker(int workDataUnitCnt, int workFecUnitCnt) {
        // Clamps the counts in order: data units to 4..16, then FEC units to at most the data
        // count but never below 2. For example (20, 30) becomes (16, 16) and (3, 1) becomes (4,
        // 2).
        if (workDataUnitCnt < 4) {
        	workDataUnitCnt = 4;
        }
        if (workDataUnitCnt > 16) {
        	workDataUnitCnt = 16;
        }
        if (workFecUnitCnt > workDataUnitCnt) {
        	workFecUnitCnt = workDataUnitCnt;
        }
        if (workFecUnitCnt < 2) {
        	workFecUnitCnt = 2;
        }
        new StringBuilder("getNativeVersion:").append(getNativeVersion()).toString();

        // The native side writes each data unit into this direct buffer, and the callback copies
        // it out into an array of the same size.
        buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        nativeSetPackerDataUnitBuffer(buffer, BUFFER_SIZE);
        dataUnit = new byte[BUFFER_SIZE];
        nativeFecPackerInit(workDataUnitCnt, workFecUnitCnt, 0);
    }

    public void Destroy() {
		nativeFecPackerUninit();
		buffer = null;
		dataUnit = null;
	}

	/***
	 * Add a new one data block
	 * @param packetId id of the new block
	 * @param data data buffer
	 * @param size size of buffer
	 */
    public native int nativeFecPackerWriteFrame(int packetId,
            byte[] data, int size);
    private native int nativeFecPackerInit(
    		int workDataUnitCnt,
            int workFecUnitCnt, int reserved4k);
    private native int nativeFecPackerUninit();
    public native void nativeSetPackerDataUnitBuffer(Object buffer, int bufferSize);
    public native String getNativeVersion();

    //call by jni
    public static void onFecPackerDataUnit(int size) {
		// Rewinding first makes the copy start at offset 0 whatever the previous read left as
		// position. The same static array is reused for every unit, so a receiver that keeps it
		// must copy it.
		buffer.rewind();
		buffer.get(dataUnit, 0, size);
		OnDataUnitCallback cb = callback;
		if(cb != null) {
			cb.onDataUnit(dataUnit, size);
		}
	}
    public static void setOnDataUnitCallback(OnDataUnitCallback cb) {
    	callback = cb;
    }

}
