/*
 * startStreaming builds a surface-input AVC encoder and starts a DrainLoop thread on it. It then
 * creates a virtual display that renders into the encoder's surface. The stopped flag, shared with
 * that thread, ends draining. stopRecording sets stopped, joins the thread, then releases the
 * encoder and surface before the parent's teardown.
 */
package app.screen;

import android.hardware.display.DisplayManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Hardware recorder: the virtual display renders into a MediaCodec "video/avc" encoder's input
 * surface, and each encoded buffer goes out as ScreenRecorderSw sends an x264 frame (RTP or FEC
 * units). Capture set-up, sizes and teardown are ScreenRecorderSw's; as there, startStreaming()
 * starts streaming and stopRecording() stops it.
 */
public class HwScreenRecorder extends ScreenRecorderSw {
    public static HwScreenRecorder instance;
    public MediaCodec mEncoder;
    public Thread drainThread;

    public static HwScreenRecorder getInstance() {
        if (instance == null) {
            instance = new HwScreenRecorder();
        }
        return instance;
    }

    @Override
    public void startStreaming() {
        // A second start while already streaming returns at once.
        if (streaming) {
            return;
        }
        streaming = true;
        stopped = false;
        // Without a MediaProjection there is nothing to capture, so the call returns once
        // streaming is marked.
        if (mProjectionMedia == null) {
            return;
        }
        mWidth = getWidth();
        mHeight = getHeight();
        frameSender.open(mHost, this.port);
        // The host's last part picks the rate. Hosts ending in .1 get 6 Mbps for full HD and 4.8
        // Mbps otherwise; all other hosts get 4 and 3.2 Mbps.
        if (mHost.endsWith(".1")) {
            mBitRate = mIsFullHD ? 6000000 : 4800000;
        } else {
            mBitRate = mIsFullHD ? 4000000 : 3200000;
        }
        mDpi = context.getResources().getDisplayMetrics().densityDpi;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
        // COLOR_FormatSurface makes the encoder take frames from its input surface rather than
        // from queued buffers, which is how the virtual display feeds it.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // Asks for a key frame every 1 second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            e.printStackTrace();
            // If no encoder can be made, the recorder is marked stopped and nothing else is set
            // up.
            stopped = true;
            return;
        }
        // configure must come before createInputSurface. The surface must exist before start() and
        // before the virtual display is created on it.
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mEncoder.createInputSurface();
        mEncoder.start();
        // The drain thread starts before the display exists, so it is already pulling output when
        // frames begin to arrive.
        drainThread = new Thread(new DrainLoop(mEncoder));
        drainThread.start();
        mDisplay = mProjectionMedia.createVirtualDisplay("ScreenRecoder-display",
                mWidth, mHeight, mDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mSurface, null, null);
        // A null display marks the recorder stopped, which ends the drain loop within one dequeue
        // timeout.
        if (mDisplay == null) {
            stopped = true;
        }
    }

    @Override
    public void stopRecording() {
        // Setting stopped first lets DrainLoop leave its loop within one 10 ms dequeue wait.
        // join() then returns before the encoder is stopped and released under it.
        stopped = true;
        if (drainThread != null) {
            try {
                drainThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            drainThread = null;
        }
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        super.stopRecording();
    }

    /** Takes each encoded buffer off the codec until the recorder stops. */
    class DrainLoop implements Runnable {
        public final MediaCodec encoder;
        public final NalCallback sink = new NalCallback();

        DrainLoop(MediaCodec encoder) {
            this.encoder = encoder;
        }

        @Override
        public void run() {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!stopped) {
                // Waits up to 10,000 µs (10 ms). A negative index, meaning a timeout or a format
                // or buffer change, is skipped and the stop flag is checked again.
                int index = encoder.dequeueOutputBuffer(info, 10000);
                if (index < 0) {
                    continue;
                }
                // An empty buffer carries nothing to send, but it still has to be released below.
                if (info.size > 0) {
                    ByteBuffer out = encoder.getOutputBuffer(index);
                    byte[] data = new byte[info.size];
                    // Copies info.size bytes starting at info.offset into a new array, because the
                    // codec reuses the buffer once it is released.
                    out.position(info.offset);
                    out.get(data);
                    sink.onFrame(data, info.size);
                }
                // Every dequeued index is handed back, or the codec would run out of output
                // buffers and stall.
                encoder.releaseOutputBuffer(index, false);
            }
        }
    }
}
