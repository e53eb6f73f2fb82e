/*
 * Wraps a native H.264 encoder loaded from the EwEncoder library. start() opens the encoder and
 * launches two threads: one stays inside the native EncodeLoop, and the other polls GetEncFrame
 * and copies each encoded frame out of a shared direct buffer to the FrameCallback. Callers feed
 * raw frames through writeFrame while running is true. stop() clears the flag, closes the encoder
 * and joins both threads, so it blocks until EncodeLoop returns.
 */
package com.peldazo.eshowmedia.media;

import java.nio.ByteBuffer;

public class X264CodecHelper {

    static {
        try {
            System.loadLibrary("EwEncoder");
        } catch (Exception e) {
        }
    }

    public String TAG_NAME = "X264CodecHelper";
    /**
     * Volatile so the reader thread sees stop() clearing it and leaves its loop; writeFrame checks
     * it as well.
     */
    public volatile boolean running = false;
    public int width;
    public int height;
    public int bitrate;
    public int frameRate;
    public int bufferSize = 0;
    public Thread encodeThread;
    public Thread frameThread;
    public ByteBuffer outputBuffer;
    public FrameCallback frameCallback;

    public X264CodecHelper(int frameWidth, int frameHeight, int frameRate, int bitrate) {
        // If either dimension is zero, the size falls back to 960x540.
        if (frameWidth * frameHeight != 0) {
            this.width = frameWidth;
            this.height = frameHeight;
        } else {
            this.width = 960;
            this.height = 540;
        }

        this.bitrate = bitrate;
        this.frameRate = frameRate;
        // One and a half bytes per pixel: 960 x 540 x 3 / 2 = 777600 bytes.
        this.bufferSize = this.width * this.height * 3 / 2;
        // A direct buffer gives native code a fixed memory region. SetOutputBuffer passes it to
        // the encoder, and FrameReader copies frames out of it after each GetEncFrame.
        outputBuffer = ByteBuffer.allocateDirect(bufferSize);
        SetOutputBuffer(outputBuffer, bufferSize);
    }

    private class EncodeThread extends Thread {
        @Override
        public void run() {
            EncodeLoop();
        }
    }

    private class FrameReader extends Thread {
        /**
         * Lengths above this cap are treated the same as having no frame.
         */
        public static final int MAX_FRAME_SIZE = 3133440;
        public byte[] frameBuffer;

        @Override
        public void run() {
            frameBuffer = new byte[MAX_FRAME_SIZE];
            // poll encoded frames until stopped
            while (running) {
                int len = GetEncFrame();
                // A length of 0 or less, or one above the cap, means there is nothing to deliver,
                // so the thread sleeps 10 ms and polls again.
                if ((len <= 0) || (len > MAX_FRAME_SIZE)) {
                    // no usable frame yet, wait for a while
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        // ignored
                    }
                } else {
                    // Each frame is read from the start of the buffer: rewind resets the position
                    // to 0, and get then advances it by len.
                    outputBuffer.rewind();
                    outputBuffer.get(frameBuffer, 0, len);
                    if (frameCallback != null) {
                        // The same array is reused for every frame, so a callback must copy any
                        // bytes it keeps after returning.
                        frameCallback.onFrame(frameBuffer, len);
                    }
                }
            }
            // release output buffer
            outputBuffer = null;
            frameBuffer = null;
        }
    }

    public interface FrameCallback {
        public void onFrame(byte[] frame, int length);
    }

    public void setFrameCallback(FrameCallback callback) {
        frameCallback = callback;
    }

    public int start() {
        running = true;

        // The encoder is opened before either thread starts, so EncodeLoop and GetEncFrame find it
        // ready.
        OpenH264Encoder(width, height, frameRate, bitrate); // to init encoder
        // encode thread
        encodeThread = new EncodeThread();
        encodeThread.start();
        // frame thread
        frameThread = new FrameReader();
        frameThread.start();

        return 0;
    }

    public void stop() {
        running = false;
        // The flag is cleared before the encoder closes so FrameReader stops polling; the joins
        // below wait for both threads to end.
        CloseH264Encoder();

        try {
            encodeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            frameThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * When not running, returns 0 without calling native code.
     */
    public int writeFrame(byte[] frame, int startPos, int length, int argbFormat) {
        int ret = 0;
        if (running) {
            ret = WriteArgbSimple(frame, startPos, length, argbFormat);
        }
        return ret;
    }

    // jni method
    private native int OpenH264Encoder(int width, int height, int frameRate, int bitrate);

    private native int CloseH264Encoder();

    public native int EncodeLoop();

    private native void SetOutputBuffer(Object buffer, int size);

    private native int WriteArgbSimple(byte[] frameBuffer, int startPos, int length, int argbFormat);

    private native int GetEncFrame();
}
