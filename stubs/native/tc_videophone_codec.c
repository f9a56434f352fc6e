/*
 * Stand-in for the native library "tc_videophone_codec" (outside code that cannot be had here):
 * only the natives of com.brirolor.u9.videophone.codecs.ADPCMCodec that are called, which reset
 * the codec's ADPCM decoder and encoder states.
 */
#include <jni.h>
#include <string.h>

typedef struct {
    int predicted;
    int index;
} adpcm_state;

static adpcm_state decode_state;
static adpcm_state encode_state;

JNIEXPORT jint JNICALL Java_com_brirolor_u9_videophone_codecs_ADPCMCodec_decodeInit(JNIEnv *env, jobject self) {
    memset(&decode_state, 0, sizeof decode_state);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_brirolor_u9_videophone_codecs_ADPCMCodec_encodeInit(JNIEnv *env, jobject self) {
    memset(&encode_state, 0, sizeof encode_state);
    return 0;
}
