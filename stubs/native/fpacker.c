/*
 * Stand-in for the native FEC packer library "fpacker" (the real one exists nowhere here). It cuts
 * each frame into data units of at most 1006 bytes (the most MirrorRecvAgent takes): an 18-byte
 * header and up to 988 payload bytes; it hands each unit to FecPacker.onFecPackerDataUnit through
 * the direct buffer Java set and adds no redundancy.
 * Header, big-endian: 'F' 'U', frame sequence (4), unit index (2), unit count (2), frame size (4),
 * key flag (1), reserved (1), payload length (2).
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define UNIT_PAYLOAD 988
#define HEADER 18

static unsigned char *unit_buf;
static jint unit_cap;
static uint32_t frame_seq;

static void put16(unsigned char *p, unsigned v) { p[0] = v >> 8; p[1] = v; }
static void put32(unsigned char *p, uint32_t v) { p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v; }

JNIEXPORT jint JNICALL Java_com_brinetix_fec_FecPacker_nativeFecPackerWriteFrame(
        JNIEnv *env, jobject thiz, jint key, jbyteArray data, jint size) {
    if (unit_buf == NULL || unit_cap < HEADER + UNIT_PAYLOAD || size <= 0) {
        return -1;
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID cb = (*env)->GetStaticMethodID(env, cls, "onFecPackerDataUnit", "(I)V");
    int count = (size + UNIT_PAYLOAD - 1) / UNIT_PAYLOAD;
    frame_seq++;
    for (int i = 0; i < count; i++) {
        int len = size - i * UNIT_PAYLOAD;
        if (len > UNIT_PAYLOAD) {
            len = UNIT_PAYLOAD;
        }
        unit_buf[0] = 'F';
        unit_buf[1] = 'U';
        put32(unit_buf + 2, frame_seq);
        put16(unit_buf + 6, i);
        put16(unit_buf + 8, count);
        put32(unit_buf + 10, size);
        unit_buf[14] = key ? 1 : 0;
        unit_buf[15] = 0;
        put16(unit_buf + 16, len);
        (*env)->GetByteArrayRegion(env, data, i * UNIT_PAYLOAD, len, (jbyte *) unit_buf + HEADER);
        (*env)->CallStaticVoidMethod(env, cls, cb, HEADER + len);
        if ((*env)->ExceptionCheck(env)) {
            return -1;
        }
    }
    return count;
}

JNIEXPORT jint JNICALL Java_com_brinetix_fec_FecPacker_nativeFecPackerInit(
        JNIEnv *env, jobject thiz, jint data_units, jint fec_units, jint reserved) {
    frame_seq = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_brinetix_fec_FecPacker_nativeFecPackerUninit(JNIEnv *env, jobject thiz) {
    unit_buf = NULL;
    return 0;
}

JNIEXPORT void JNICALL Java_com_brinetix_fec_FecPacker_nativeSetPackerDataUnitBuffer(
        JNIEnv *env, jobject thiz, jobject buffer, jint size) {
    unit_buf = (*env)->GetDirectBufferAddress(env, buffer);
    unit_cap = size;
}

JNIEXPORT jstring JNICALL Java_com_brinetix_fec_FecPacker_getNativeVersion(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "fpacker stand-in 1");
}
