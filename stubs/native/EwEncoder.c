/*
 * Stand-in for the native H.264 encoder library "EwEncoder" (the real one exists nowhere here).
 * The encoding itself is Debian's libx264: OpenH264Encoder opens an x264 encoder for the size,
 * frame rate and bitrate (bit/s), tuned for low latency (no B-frames, no lookahead), Annex-B
 * output with SPS/PPS before each IDR, an IDR at least every 30 frames. WriteArgbSimple converts
 * an RGBA/RGBX frame (bytes R, G, B, X) to I420 and keeps it as the pending picture; EncodeLoop
 * encodes it and queues all its NAL units as one access unit. GetEncFrame hands the units out,
 * oldest first, through the direct buffer Java set; CloseH264Encoder ends the loop and the encoder.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <x264.h>

#define QUEUE 8
#define FORMAT_RGBA_8888 1
#define FORMAT_RGBX_8888 2

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t enc_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
static x264_t *encoder;
static int running, frame_no, enc_width, enc_height;
static unsigned char *out_buf;
static int out_cap;
static unsigned char *pending;
static unsigned char *queue[QUEUE];
static int queue_len[QUEUE], head, count;

static void clear_queue(void) {
    while (count > 0) {
        free(queue[head]);
        head = (head + 1) % QUEUE;
        count--;
    }
    free(pending);
    pending = NULL;
}

static void close_encoder(void) {
    pthread_mutex_lock(&enc_lock);
    if (encoder != NULL) {
        x264_encoder_close(encoder);
        encoder = NULL;
    }
    pthread_mutex_unlock(&enc_lock);
}

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_OpenH264Encoder(
        JNIEnv *env, jobject thiz, jint width, jint height, jint frame_rate, jint bitrate) {
    x264_param_t param;
    if (width <= 0 || height <= 0 || width % 2 || height % 2
            || x264_param_default_preset(&param, "ultrafast", "zerolatency") < 0) {
        return -1;
    }
    param.i_log_level = X264_LOG_NONE;
    param.i_threads = 1;
    param.i_width = width;
    param.i_height = height;
    param.i_csp = X264_CSP_I420;
    param.i_fps_num = frame_rate > 0 ? frame_rate : 30;
    param.i_fps_den = 1;
    param.i_keyint_max = 30;
    param.i_bframe = 0;
    param.rc.i_lookahead = 0;
    param.rc.i_rc_method = X264_RC_ABR;
    param.rc.i_bitrate = bitrate / 1000 > 0 ? bitrate / 1000 : 1;
    param.b_repeat_headers = 1;
    param.b_annexb = 1;
    x264_param_apply_profile(&param, "baseline");

    close_encoder();
    pthread_mutex_lock(&enc_lock);
    encoder = x264_encoder_open(&param);
    pthread_mutex_unlock(&enc_lock);
    pthread_mutex_lock(&lock);
    clear_queue();
    running = encoder != NULL;
    frame_no = 0;
    enc_width = width;
    enc_height = height;
    pthread_mutex_unlock(&lock);
    return encoder != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_CloseH264Encoder(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    running = 0;
    pthread_cond_broadcast(&cond);
    pthread_mutex_unlock(&lock);
    close_encoder();
    return 0;
}

/* Encodes one I420 picture; returns its access unit (all NAL units, Annex-B) or NULL. */
static unsigned char *encode(unsigned char *yuv, int w, int h, int *len) {
    x264_picture_t in, out;
    x264_nal_t *nals;
    int n = 0, size = 0;
    unsigned char *unit = NULL;
    x264_picture_init(&in);
    in.img.i_csp = X264_CSP_I420;
    in.img.i_plane = 3;
    in.img.plane[0] = yuv;
    in.img.plane[1] = yuv + w * h;
    in.img.plane[2] = yuv + w * h + w * h / 4;
    in.img.i_stride[0] = w;
    in.img.i_stride[1] = in.img.i_stride[2] = w / 2;
    pthread_mutex_lock(&enc_lock);
    in.i_pts = frame_no++;
    if (encoder != NULL && (size = x264_encoder_encode(encoder, &nals, &n, &in, &out)) > 0) {
        unit = malloc(size);
        size = 0;
        for (int i = 0; i < n; i++) {
            memcpy(unit + size, nals[i].p_payload, nals[i].i_payload);
            size += nals[i].i_payload;
        }
    }
    pthread_mutex_unlock(&enc_lock);
    *len = size;
    return unit;
}

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_EncodeLoop(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    while (running) {
        if (pending == NULL) {
            pthread_cond_wait(&cond, &lock);
            continue;
        }
        unsigned char *frame = pending;
        int w = enc_width, h = enc_height, len;
        pending = NULL;
        pthread_mutex_unlock(&lock);

        unsigned char *unit = encode(frame, w, h, &len);
        free(frame);

        pthread_mutex_lock(&lock);
        if (unit == NULL) {
            continue;
        }
        if (count == QUEUE) {
            free(queue[head]);
            head = (head + 1) % QUEUE;
            count--;
        }
        queue[(head + count) % QUEUE] = unit;
        queue_len[(head + count) % QUEUE] = len;
        count++;
    }
    clear_queue();
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_SetOutputBuffer(
        JNIEnv *env, jobject thiz, jobject buffer, jint size) {
    out_buf = (*env)->GetDirectBufferAddress(env, buffer);
    out_cap = size;
}

/* BT.601 limited range, one chroma sample from the top-left pixel of each 2x2 block. */
static void rgba_to_i420(const unsigned char *rgba, int stride, int w, int h, unsigned char *yuv) {
    unsigned char *u = yuv + w * h, *v = u + w * h / 4;
    for (int y = 0; y < h; y++) {
        const unsigned char *p = rgba + (size_t) y * stride;
        for (int x = 0; x < w; x++, p += 4) {
            int r = p[0], g = p[1], b = p[2];
            yuv[y * w + x] = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
            if (!(x & 1) && !(y & 1)) {
                u[y / 2 * (w / 2) + x / 2] = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v[y / 2 * (w / 2) + x / 2] = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
            }
        }
    }
}

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_WriteArgbSimple(
        JNIEnv *env, jobject thiz, jbyteArray frame, jint start, jint length, jint format) {
    pthread_mutex_lock(&lock);
    int w = enc_width, h = enc_height;
    pthread_mutex_unlock(&lock);
    if ((format != FORMAT_RGBA_8888 && format != FORMAT_RGBX_8888) || h < 2 || length < w * h * 4
            || start < 0 || start + length > (*env)->GetArrayLength(env, frame)) {
        return -1;
    }
    /* The rows may be padded: the last row ends the frame, the others are a stride apart. */
    int stride = (length - w * 4) / (h - 1);
    jbyte *rgba = (*env)->GetPrimitiveArrayCritical(env, frame, NULL);
    unsigned char *yuv = malloc(w * h * 3 / 2);
    rgba_to_i420((unsigned char *) rgba + start, stride, w, h, yuv);
    (*env)->ReleasePrimitiveArrayCritical(env, frame, rgba, JNI_ABORT);
    pthread_mutex_lock(&lock);
    free(pending);
    pending = yuv;
    pthread_cond_signal(&cond);
    pthread_mutex_unlock(&lock);
    return length;
}

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_GetEncFrame(JNIEnv *env, jobject thiz) {
    int len = 0;
    pthread_mutex_lock(&lock);
    if (count > 0) {
        len = queue_len[head];
        if (out_buf != NULL && len <= out_cap) {
            memcpy(out_buf, queue[head], len);
        } else {
            len = 0;
        }
        free(queue[head]);
        head = (head + 1) % QUEUE;
        count--;
    }
    pthread_mutex_unlock(&lock);
    return len;
}
