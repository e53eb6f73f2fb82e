/*
 * Captures the screen through MediaProjection, encodes it with a software x264 helper, and streams
 * the encoded H.264 units to a host, either directly or through an FEC packer. setSource must run
 * first because handleIntent reads mHost while preparing the FEC packer. handleIntent then stores
 * the context, creates the packet sender and obtains the projection. startStreaming sizes the
 * capture and wires virtual display → ImageReader → ImageListener → codec → NalCallback →
 * writeFrame → sender or FecPacker → FecCallback → sender. stopRecording tears all of it down so
 * the next handleIntent starts fresh.
 */
package app.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.peldazo.eshowmedia.media.X264CodecHelper;
import com.brinetix.fec.FecPacker;

import app.config2.AppState;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ScreenRecorderSw implements PlayerControl {
    /**
     * Value of iSettingFullHD that selects the full-HD sizes and bitrates.
     */
    public static final int STREAM_MODE = 1;
    public static final int FRAME_RATE = 30;
    /**
     * Portrait widths pair with short sides 720 and 1080, giving 406x720 or 608x1080.
     */
    public static final int PORTRAIT_WIDTH_SD = 406;
    public static final int PORTRAIT_WIDTH_HD = 608;
    public static final int FULL_HD_SHORT_SIDE = 1080;
    public static final int LANDSCAPE_FULL_HD_WIDTH = 1920;
    public static final int LANDSCAPE_FULL_HD_HEIGHT = 1080;
    public static final int HD_SHORT_SIDE = 720;
    public static final int LANDSCAPE_HD_WIDTH = 1280;
    public static final int LANDSCAPE_HD_HEIGHT = 720;

    /**
     * Defaults used only until calcRecordResolution first runs.
     */
    public int mWidth = LANDSCAPE_FULL_HD_WIDTH;
    public int mHeight = LANDSCAPE_FULL_HD_HEIGHT;
    public int mBitRate;
    public int mDpi;

    /**
     * stopped makes ImageListener drop frames, while streaming keeps startStreaming from running
     * twice; stopRecording resets both.
     */
    public boolean stopped = false;
    public boolean streaming = false;
    public String TAG = "ScreenRecorderSwImp";
    public int port;
    public boolean mIsFullHD;
    public String mHost;
    public Context context;
    public PacketSender frameSender;
    public X264CodecHelper mCodec;
    public VirtualDisplay mDisplay;

    public ImageReader mImageReader;
    public Surface mSurface;
    public HandlerThread mImgThread;
    public Handler mImgHandler;
    public MediaProjection mProjectionMedia;
    public Intent _mIntent;

    public MediaProjectionManager mProjectionManager;
    /**
     * Measured frame rate, recomputed every five seconds by countFrame; starting at FRAME_RATE
     * keeps frame pacing active from the first frame.
     */
    public long mFps = FRAME_RATE;
    public boolean mIsFec = false;
    /**
     * Stays -1 until setServerType runs; the value 12 turns on aspect-ratio scaling in
     * calcRecordResolution.
     */
    public int serverType = -1;
    public FecPacker mFecPacker = null;
    /**
     * Start time and frame count of the current measuring window in countFrame.
     */
    public long startTime = 0;
    public int nFrameCount = 0;

    @Override
    public void setSource(String host) {
        this.mHost = host;
    }

    public static ScreenRecorderSw instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static ScreenRecorderSw getInstance() {
        if (instance == null) {
            instance = new ScreenRecorderSw();
        }
        return instance;
    }

    public ScreenRecorderSw() {
    }

    /**
     * Unit counts come from AppState: DEFAULT_BITRATE/DEFAULT_FPS normally, or
     * DEFAULT_WIDTH/DEFAULT_HEIGHT when the host ends in ".1". mHost must be set first. The packer
     * is built only once, so a later host change keeps the old counts until releaseFecPacker runs.
     * Its callback is a static field on FecPacker.
     */
    private void initFecPacker() {
        int dataUnits = AppState.DEFAULT_BITRATE;
        int fecUnits = AppState.DEFAULT_FPS;
        if (mHost.endsWith(".1")) {
            dataUnits = AppState.DEFAULT_WIDTH;
            fecUnits = AppState.DEFAULT_HEIGHT;
        }
        if (mFecPacker == null) {
            mFecPacker = new FecPacker(dataUnits, fecUnits);
            FecPacker.callback = new FecCallback();
        }
    }

    private void releaseFecPacker() {
        if (mFecPacker != null) {
            // Destroy and then null, so the next initFecPacker builds a new packer.
            mFecPacker.Destroy();
            mFecPacker = null;
        }
    }

    /**
     * The first call only starts the window. Once at least 5000 ms have passed, the rate is frames
     * × 1000 / elapsed ms; for example, 150 frames in 5000 ms gives 30. Requiring at least 5000 ms
     * keeps the divisor above zero.
     */
    private void countFrame() {
        nFrameCount++;
        if (startTime == 0)
            startTime = System.currentTimeMillis();
        long currentTime = System.currentTimeMillis();
        long during = currentTime - startTime;
        if (during >= 5000) {
            startTime = System.currentTimeMillis();
            mFps = nFrameCount * 1000 / during;
            nFrameCount = 0;
        }
    }

    /**
     * Picks a target size from the orientation and mIsFullHD. When serverType is 12 or
     * AppState.SCALE_DEFAULT is set, it shrinks one side so the target keeps the real screen's
     * aspect ratio. For example, landscape HD 1280x720 on a 2400x1080 screen gives rx 1.875 ≥ ry
     * 1.5, so the height becomes 1280×1080/2400 = 576 and the result is 1280x576.
     */
    private void calcRecordResolution() {
        Configuration configs = context.getResources().getConfiguration();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeigh = displayMetrics.heightPixels;

        int orientation = configs.orientation;

        // any other orientation falls back to 1920x1080
        mWidth = LANDSCAPE_FULL_HD_WIDTH;
        mHeight = LANDSCAPE_FULL_HD_HEIGHT;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWidth = mIsFullHD ? LANDSCAPE_FULL_HD_WIDTH : LANDSCAPE_HD_WIDTH;
            mHeight = mIsFullHD ? LANDSCAPE_FULL_HD_HEIGHT : LANDSCAPE_HD_HEIGHT;

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mWidth = mIsFullHD ? PORTRAIT_WIDTH_HD : PORTRAIT_WIDTH_SD;
            mHeight = mIsFullHD ? FULL_HD_SHORT_SIDE : HD_SHORT_SIDE;
        }

        if (serverType == 12 || AppState.SCALE_DEFAULT) {
            if (screenWidth > mWidth || screenHeigh > mHeight) {
                if (screenWidth > mWidth && screenHeigh > mHeight) {
                    float rx = (float) screenWidth / mWidth;
                    float ry = (float) screenHeigh / mHeight;
                    if (rx >= ry) {
                        mHeight = mWidth * screenHeigh / screenWidth;
                    } else {
                        mWidth = mHeight * screenWidth / screenHeigh;
                    }
                } else if (screenHeigh > mHeight) {
                    mWidth = mHeight * screenWidth / screenHeigh;
                } else if (screenWidth > mWidth) {
                    mHeight = mWidth * screenHeigh / screenWidth;
                }
            }
            // Integer division truncates both sides down to a multiple of 4 (578 becomes 576);
            // sizes outside the scaling branch keep the constants unchanged.
            mWidth = mWidth / 4 * 4; mHeight = mHeight / 4 * 4;

        }
    }



    /**
     * Runs on mImgHandler's thread. It copies the whole of plane 0, sized by buffer capacity, into
     * a new array and hands it to the codec as RGBA_8888.
     */
    class ImageListener implements ImageReader.OnImageAvailableListener {

        @Override
        public void onImageAvailable(ImageReader reader) {

            if (stopped) return;

            long before = System.currentTimeMillis();

            Image image = reader.acquireNextImage();
            if (image == null) return;

            Image.Plane[] planes = image.getPlanes();
            if (planes == null || planes.length < 1) return;
            Image.Plane plane0 = planes[0];
            ByteBuffer planeBuffer = plane0.getBuffer();
            if (planeBuffer == null) return;

            byte[] arr = new byte[planeBuffer.capacity()];
            // Reading from position 0 lets get fill the entire array.
            planeBuffer.rewind();
            planeBuffer.get(arr);

            if (mCodec != null) {
                mCodec.writeFrame(arr, 0, arr.length, PixelFormat.RGBA_8888);
            }

            image.close();

            long usedTime = System.currentTimeMillis() - before;
            // Each frame gets a 33 ms slot (1000/30). For example, 10 ms of work leaves a 23 ms
            // sleep, but only while the measured rate is above 20 fps.
            long sleepTime = (1000 / FRAME_RATE) - usedTime;
            if (sleepTime > 1 && mFps > 20) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the NAL type from the low five bits of the byte after a 4- or 3-byte Annex B start
     * code. SPS (7), PPS (8) and IDR (5) count as key; for example, 00 00 00 01 65 gives 0x65 &
     * 0x1f = 5. Data without a start code keeps type -1 and is not key.
     */
    class NalCallback implements X264CodecHelper.FrameCallback {

        @Override
        public void onFrame(byte[] data, int length) {
            int frameType = -1;
            boolean isKeyFrame = false;
            if (data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1) {
                frameType = data[4] & 0x001f;
            } else if (data[0] == 0 && data[1] == 0 && data[2] == 1) {
                frameType = data[3] & 0x001f;
            }

            if (frameType == 0x0007 || frameType == 0x0008 || frameType == 0x0005)
                isKeyFrame = true;

            writeFrame(data, 0,length, isKeyFrame);
        }
    }

    /**
     * Forwards each unit produced by the packer to the sender, and drops it once stopRecording has
     * cleared frameSender.
     */
    private class FecCallback implements FecPacker.OnDataUnitCallback {
        @Override
        public void onDataUnit(byte[] bytes, int i) {
            if (frameSender != null) {
                frameSender.sendPacket(bytes, i);
            }
        }
    }

    /**
     * write n bytes data
     * @param buf byte buffer
     * @param offset offset
     * @param n data size
     * @param keyFrame is key nal
     */
    private void writeFrame(byte[] buf, int offset, int n, boolean keyFrame) {
        // The FEC path passes only buf and n, not offset; the callers here always use offset 0.
        // Each write, by either path, counts toward the frame rate.
        if (mIsFec) {
            mFecPacker.nativeFecPackerWriteFrame(keyFrame ? 1 : 0, buf, n);
        } else {
            frameSender.sendFrame(buf, offset, n);
        }
        countFrame();
    }

    @Override
    public int getWidth() {
        // Recomputed on every call from the current orientation, so context must already be set by
        // handleIntent.
        calcRecordResolution();
        return mWidth;
    }


    @Override
    public int getHeight() {
        calcRecordResolution();
        return mHeight;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public void startStreaming() {
        if (streaming) {
            return;
        }
        streaming = true;
        stopped = false;
        // Without a projection it returns early while streaming stays true, so later calls also
        // return until stopRecording resets the flag.
        if (mProjectionMedia == null) {
            return;
        }
        mWidth = getWidth();
        mHeight = getHeight();

        frameSender.open(mHost, this.port);
        // Hosts ending in ".1" get 6 or 4.8 Mbps; all others get 4 or 3.2 Mbps, each depending on
        // full HD.
        if (mHost.endsWith(".1")) {
            mBitRate = mIsFullHD ? 6000000 : 4800000;
        } else {
            mBitRate = mIsFullHD ? 4000000 : 3200000;
        }
        mDpi = context.getResources().getDisplayMetrics().densityDpi;
        mImgThread = new HandlerThread("image invoked thread");
        mImgThread.start();
        mImgHandler = new Handler(mImgThread.getLooper());
        // With maxImages 1, only one image can be held, so each image must be closed before the
        // next can be acquired.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 1);
        mSurface = mImageReader.getSurface();
        mImageReader.setOnImageAvailableListener(new ImageListener(), mImgHandler);


        mCodec = new X264CodecHelper(mWidth, mHeight, FRAME_RATE, mBitRate);
        mCodec.setFrameCallback(new NalCallback());
        mCodec.start();
        // The virtual display is created last, after the codec has started, and AUTO_MIRROR
        // mirrors the screen into the ImageReader surface.
        mDisplay = mProjectionMedia.createVirtualDisplay("ScreenRecoder-display",
                mWidth, mHeight, mDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mSurface, null, null);

        if (mDisplay == null) {
            // A failed display only marks stopped, so incoming frames are ignored while streaming
            // remains true.
            stopped = true;
        }
    }

    @Override
    public String getServerName() {
        return mHost;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void stopRecording() {
        // Flags are reset first so frames arriving during teardown are dropped. Each resource is
        // released only if present and then nulled, so a repeated call skips parts already
        // released. Clearing frameSender makes handleIntent create a new one next time.
        streaming = false;
        stopped = true;

        if (mCodec != null) {
            mCodec.stop();
            mCodec = null;
        }

        if (frameSender != null) {
            frameSender.close();
            frameSender = null;
        }

        if (mDisplay != null) {
            mDisplay.release();
            mDisplay = null;
        }

        if (mProjectionMedia != null) {
            mProjectionMedia.stop();
            mProjectionMedia = null;
        }

        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }

        if (mProjectionManager != null) {
            mProjectionManager = null;
        }

        if (mImgThread != null) {
            // quit followed by join waits for the image thread to finish its current callback
            // before the reference is dropped.
            mImgThread.quit();
            try {
                mImgThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mImgThread = null;
        }
        releaseFecPacker();
    }

    @Override
    public void setFecEnabled(boolean enabled) {
        mIsFec = enabled;
    }

    @Override
    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    @Override
    public boolean handleIntent(Context c, Intent intent, int iSettingFullHD) {
        // Returns false if the projection service is missing or getMediaProjection throws. The
        // projection is obtained only while none is held, and is cleared by stopRecording.
        context = c;
        _mIntent = intent;
        initFecPacker();
        if (frameSender == null) {
            frameSender = new PacketSender();
        }

        mProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mProjectionManager == null)
            return false;
        if (mProjectionMedia == null) {
            try {
                mProjectionMedia = mProjectionManager.getMediaProjection(Activity.RESULT_OK, intent);
            } catch (Exception e) {
                return false;
            }
        }
        // Only a value equal to STREAM_MODE (1) selects full HD; any other value, such as 0,
        // selects the HD sizes and lower bitrates. The early false returns leave mIsFullHD
        // unchanged.
        mIsFullHD = iSettingFullHD == STREAM_MODE;
        return true;
    }
}
