/*
 * Stand-in for the native FEC unpacker library "funpacker" (the real one exists nowhere here). It
 * reassembles the data units that the fpacker stand-in makes (see its header layout) into the
 * direct buffer Java set and calls FecUnpacker.onFecUnpackerFrame when a frame is complete. A
 * unit of a newer frame drops an incomplete older one.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define UNIT_PAYLOAD 988
#define HEADER 18
#define MAX_UNITS 4096

static unsigned char *frame_buf;
static jint frame_cap;
static uint32_t cur_seq;
static int received;
static unsigned char seen[MAX_UNITS];

static unsigned get16(const unsigned char *p) { return p[0] << 8 | p[1]; }
static uint32_t get32(const unsigned char *p) { return (uint32_t) p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]; }

JNIEXPORT jint JNICALL Java_com_brinetix_fec_FecUnpacker_nativeFecUnpackerWriteDataUnit(
        JNIEnv *env, jclass cls, jbyteArray data, jint size) {
    unsigned char unit[HEADER + UNIT_PAYLOAD];
    if (frame_buf == NULL || size < HEADER || size > (jint) sizeof(unit)) {
        return -1;
    }
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) unit);
    uint32_t seq = get32(unit + 2);
    unsigned index = get16(unit + 6), count = get16(unit + 8), len = get16(unit + 16);
    uint32_t frame_size = get32(unit + 10);
    if (unit[0] != 'F' || unit[1] != 'U' || count == 0 || count > MAX_UNITS || index >= count
            || len != (unsigned) size - HEADER || frame_size > (uint32_t) frame_cap
            || (uint32_t) index * UNIT_PAYLOAD + len > frame_size) {
        return -1;
    }
    if (seq != cur_seq || received == 0) {
        cur_seq = seq;
        received = 0;
        memset(seen, 0, count);
    }
    if (seen[index]) {
        return 0;
    }
    seen[index] = 1;
    memcpy(frame_buf + (size_t) index * UNIT_PAYLOAD, unit + HEADER, len);
    if (++received < (int) count) {
        return 0;
    }
    received = 0;
    jmethodID cb = (*env)->GetStaticMethodID(env, cls, "onFecUnpackerFrame", "(I)V");
    (*env)->CallStaticVoidMethod(env, cls, cb, (jint) frame_size);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_brinetix_fec_FecUnpacker_nativeFecUnpackerInit(JNIEnv *env, jobject thiz, jint reserved) {
    received = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_brinetix_fec_FecUnpacker_nativeFecUnpackerUninit(JNIEnv *env, jobject thiz) {
    frame_buf = NULL;
    return 0;
}

JNIEXPORT void JNICALL Java_com_brinetix_fec_FecUnpacker_nativeSetUnpackerFrameDirectBuffer(
        JNIEnv *env, jobject thiz, jobject buffer, jint size) {
    frame_buf = (*env)->GetDirectBufferAddress(env, buffer);
    frame_cap = size;
}

JNIEXPORT jstring JNICALL Java_com_brinetix_fec_FecUnpacker_getNativeVersion(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "funpacker stand-in 1");
}
