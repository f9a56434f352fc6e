/*
 * Stand-in for the native library "adpcmAndroid" (outside code that cannot be had here): the
 * natives of com.sybetor.xmeeting.ADPCM that the audio engine calls, doing IMA ADPCM on 16-bit
 * little-endian mono PCM, two samples per code byte, low nibble first.
 */
#include <jni.h>
#include <string.h>

typedef struct {
    int predicted;
    int index;
} ima_state;

static const int index_table[16] = {
    -1, -1, -1, -1, 2, 4, 6, 8,
    -1, -1, -1, -1, 2, 4, 6, 8
};

static const int step_table[89] = {
    7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
    50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230,
    253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963,
    1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327,
    3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442,
    11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794,
    32767
};

static ima_state encoder_state;
static ima_state decoder_state;

static int clamp(int v, int lo, int hi) {
    return v < lo ? lo : (v > hi ? hi : v);
}

/* Applies one code to the state and returns the new sample. */
static int ima_step(ima_state *s, int code) {
    int step = step_table[s->index];
    int diff = step >> 3;
    if (code & 1) diff += step >> 2;
    if (code & 2) diff += step >> 1;
    if (code & 4) diff += step;
    if (code & 8) diff = -diff;
    s->predicted = clamp(s->predicted + diff, -32768, 32767);
    s->index = clamp(s->index + index_table[code & 15], 0, 88);
    return s->predicted;
}

static int ima_encode_sample(ima_state *s, int sample) {
    int step = step_table[s->index];
    int diff = sample - s->predicted;
    int code = 0;
    if (diff < 0) {
        code = 8;
        diff = -diff;
    }
    if (diff >= step) { code |= 4; diff -= step; }
    step >>= 1;
    if (diff >= step) { code |= 2; diff -= step; }
    step >>= 1;
    if (diff >= step) { code |= 1; }
    ima_step(s, code);
    return code;
}

JNIEXPORT jshort JNICALL Java_com_sybetor_xmeeting_ADPCM_ADPCMCoderInit(JNIEnv *env, jobject self) {
    memset(&encoder_state, 0, sizeof encoder_state);
    memset(&decoder_state, 0, sizeof decoder_state);
    return 0;
}

/* Decodes all of code into dec (four PCM bytes a code byte); returns the PCM bytes written. */
JNIEXPORT jshort JNICALL Java_com_sybetor_xmeeting_ADPCM_ADPCMDecoderProc(JNIEnv *env, jobject self,
        jbyteArray dec, jbyteArray code) {
    jsize code_len = (*env)->GetArrayLength(env, code);
    jsize dec_len = (*env)->GetArrayLength(env, dec);
    if (code_len > dec_len / 4) code_len = dec_len / 4;
    jbyte *in = (*env)->GetByteArrayElements(env, code, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dec, NULL);
    int o = 0;
    for (jsize i = 0; i < code_len; i++) {
        int b = (unsigned char) in[i];
        for (int n = 0; n < 2; n++) {
            int sample = ima_step(&decoder_state, n == 0 ? (b & 15) : (b >> 4));
            out[o++] = (jbyte) (sample & 0xFF);
            out[o++] = (jbyte) ((sample >> 8) & 0xFF);
        }
    }
    (*env)->ReleaseByteArrayElements(env, code, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dec, out, 0);
    return (jshort) o;
}

/* Encodes the PCM bytes of enc into code (one code byte a four PCM bytes); returns the code bytes. */
JNIEXPORT jshort JNICALL Java_com_sybetor_xmeeting_ADPCM_ADPCMEncoderProc(JNIEnv *env, jobject self,
        jbyteArray code, jbyteArray enc) {
    jsize enc_len = (*env)->GetArrayLength(env, enc);
    jsize code_len = (*env)->GetArrayLength(env, code);
    jsize n_out = enc_len / 4;
    if (n_out > code_len) n_out = code_len;
    jbyte *in = (*env)->GetByteArrayElements(env, enc, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, code, NULL);
    for (jsize i = 0; i < n_out; i++) {
        int lo = (short) (((unsigned char) in[4 * i]) | (in[4 * i + 1] << 8));
        int hi = (short) (((unsigned char) in[4 * i + 2]) | (in[4 * i + 3] << 8));
        int c0 = ima_encode_sample(&encoder_state, lo);
        int c1 = ima_encode_sample(&encoder_state, hi);
        out[i] = (jbyte) (c0 | (c1 << 4));
    }
    (*env)->ReleaseByteArrayElements(env, enc, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, code, out, 0);
    return (jshort) n_out;
}
