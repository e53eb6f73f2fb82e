/*
 * Stand-in for the native H.264 encoder library "EwEncoder" (the real one exists nowhere here).
 * Each ARGB frame written is turned by EncodeLoop into one Annex-B access unit: a start code, an
 * IDR NAL header (0x65) for the first and every 30th frame, else a non-IDR one (0x41), and a
 * payload of one byte per 64 frame bytes (their sum, kept non-zero so no start code can appear).
 * GetEncFrame hands the units out, oldest first, through the direct buffer Java set.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define QUEUE 8
#define BLOCK 64

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
static int running, frame_no;
static unsigned char *out_buf;
static int out_cap;
static unsigned char *pending;
static int pending_len;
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

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_OpenH264Encoder(
        JNIEnv *env, jobject thiz, jint width, jint height, jint frame_rate, jint bitrate) {
    pthread_mutex_lock(&lock);
    clear_queue();
    running = 1;
    frame_no = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_CloseH264Encoder(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    running = 0;
    pthread_cond_broadcast(&cond);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_EncodeLoop(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    while (running) {
        if (pending == NULL) {
            pthread_cond_wait(&cond, &lock);
            continue;
        }
        unsigned char *frame = pending;
        int len = pending_len;
        pending = NULL;
        int idr = frame_no++ % 30 == 0;
        pthread_mutex_unlock(&lock);

        int payload = (len + BLOCK - 1) / BLOCK;
        unsigned char *unit = malloc(5 + payload);
        memcpy(unit, "\0\0\0\1", 4);
        unit[4] = idr ? 0x65 : 0x41;
        for (int i = 0; i < payload; i++) {
            unsigned sum = 0;
            for (int j = i * BLOCK; j < len && j < (i + 1) * BLOCK; j++) {
                sum += frame[j];
            }
            unit[5 + i] = sum % 255 + 1;
        }
        free(frame);

        pthread_mutex_lock(&lock);
        if (count == QUEUE) {
            free(queue[head]);
            head = (head + 1) % QUEUE;
            count--;
        }
        queue[(head + count) % QUEUE] = unit;
        queue_len[(head + count) % QUEUE] = 5 + payload;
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

JNIEXPORT jint JNICALL Java_com_peldazo_eshowmedia_media_X264CodecHelper_WriteArgbSimple(
        JNIEnv *env, jobject thiz, jbyteArray frame, jint start, jint length, jint format) {
    if (length <= 0 || start < 0 || start + length > (*env)->GetArrayLength(env, frame)) {
        return -1;
    }
    unsigned char *copy = malloc(length);
    (*env)->GetByteArrayRegion(env, frame, start, length, (jbyte *) copy);
    pthread_mutex_lock(&lock);
    free(pending);
    pending = copy;
    pending_len = length;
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
