/*
 * Checks whether the microphone and a given camera can actually be used, by briefly opening each
 * one and then releasing it.
 */
package app.device;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class DeviceProbe {
    public static final int RESULT_ERROR = -2;
    public static final int RESULT_NOT_RECORDING = -1;
    public static final int RESULT_OK = 1;

    public static int probeAudioRecord() {
        int sample_rate;
        int channel_config;
        int audio_fmt;
        sample_rate = 44100;
        channel_config = AudioFormat.CHANNEL_IN_MONO;
        audio_fmt = AudioFormat.ENCODING_PCM_16BIT;
        // Minimum buffer size for 44.1 kHz mono 16-bit input. The recorder gets 100 times this
        // size, and the test read asks for this many samples.
        int records_size = AudioRecord.getMinBufferSize(sample_rate, channel_config, audio_fmt);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sample_rate, channel_config, audio_fmt, 100 * records_size);
        short[] inputBuffer = new short[records_size];
        try {
            // startRecording throws if the recorder did not initialize; in that case the recorder
            // is released and RESULT_ERROR is returned.
            recorder.startRecording();
        } catch (Exception e) {
            recorder.release();
            return RESULT_ERROR;
        }
        // A start can return without recording. A read of zero or fewer samples also counts as an
        // error. Each branch stops and releases the recorder before returning.
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            recorder.stop();
            recorder.release();
            return RESULT_NOT_RECORDING;
        } else if (recorder.read(inputBuffer, 0, inputBuffer.length) <= 0) {
            recorder.stop();
            recorder.release();
            return RESULT_ERROR;
        } else {
            recorder.stop();
            recorder.release();
            return RESULT_OK;
        }
    }

    /**
     * Synchronized so that two probes in this process cannot race to open the camera. Both the
     * open and a round trip of the parameters must succeed, and the camera is released in finally
     * on every path.
     */
    public static synchronized boolean isCameraAvailable(int camera_id) {
        Camera camera;
        camera = null;
        boolean camera_available = false;
        try {
            camera = Camera.open(camera_id);
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            camera_available = true;
        } catch (Exception e) {
            e.printStackTrace();
            camera_available = false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
        return camera_available;
    }
}
