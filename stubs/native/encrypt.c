/*
 * Stand-in for libencrypt.so, the vendor cipher behind GVS_Encrypt (not the vendor's code).
 * TEA (32 rounds, delta 0x9E3779B9) on 8-byte blocks, words little-endian, keyed with the
 * 16 bytes of GVS_Encrypt.TEA_key, read from the Java field at every call.
 * teaEncrypt/teaDecrypt: every whole 8-byte block of origin_data (as far as return_data reaches).
 * udpEecrypt: the check string of a UDP packet: the 8 random bytes of the header encrypted the
 * same way (the receiver encrypts the bytes it got and compares them with the next 8).
 */
#include <jni.h>
#include <stdint.h>

static void load_key(JNIEnv *env, jclass cls, uint32_t k[4])
{
    jfieldID fid = (*env)->GetStaticFieldID(env, cls, "TEA_key", "[B");
    jbyteArray arr = (jbyteArray)(*env)->GetStaticObjectField(env, cls, fid);
    jbyte b[16] = {0};
    int i, n = arr ? (*env)->GetArrayLength(env, arr) : 0;
    if (n > 16) n = 16;
    if (n > 0) (*env)->GetByteArrayRegion(env, arr, 0, n, b);
    for (i = 0; i < 4; i++)
        k[i] = (uint32_t)(uint8_t)b[4 * i] | (uint32_t)(uint8_t)b[4 * i + 1] << 8 |
               (uint32_t)(uint8_t)b[4 * i + 2] << 16 | (uint32_t)(uint8_t)b[4 * i + 3] << 24;
}

static void tea_block(uint8_t *p, const uint32_t k[4], int decrypt)
{
    uint32_t v0 = p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24;
    uint32_t v1 = p[4] | p[5] << 8 | p[6] << 16 | (uint32_t)p[7] << 24;
    uint32_t delta = 0x9E3779B9, sum = decrypt ? 0xC6EF3720 : 0;
    int i;
    for (i = 0; i < 32; i++) {
        if (decrypt) {
            v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >> 5) + k[3]);
            v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >> 5) + k[1]);
            sum -= delta;
        } else {
            sum += delta;
            v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >> 5) + k[1]);
            v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >> 5) + k[3]);
        }
    }
    for (i = 0; i < 4; i++) {
        p[i] = (uint8_t)(v0 >> (8 * i));
        p[4 + i] = (uint8_t)(v1 >> (8 * i));
    }
}

static void tea(JNIEnv *env, jclass cls, jbyteArray in, jbyteArray out, int decrypt)
{
    uint32_t k[4];
    jbyte blk[8];
    int off, n = (*env)->GetArrayLength(env, in);
    if ((*env)->GetArrayLength(env, out) < n) n = (*env)->GetArrayLength(env, out);
    load_key(env, cls, k);
    for (off = 0; off + 8 <= n; off += 8) {
        (*env)->GetByteArrayRegion(env, in, off, 8, blk);
        tea_block((uint8_t *)blk, k, decrypt);
        (*env)->SetByteArrayRegion(env, out, off, 8, blk);
    }
}

JNIEXPORT void JNICALL Java_com_rensanex_general_encrypt_GVS_1Encrypt_teaEncrypt(JNIEnv *env, jclass cls,
                                                                                 jbyteArray in, jbyteArray out)
{
    tea(env, cls, in, out, 0);
}

JNIEXPORT void JNICALL Java_com_rensanex_general_encrypt_GVS_1Encrypt_teaDecrypt(JNIEnv *env, jclass cls,
                                                                                 jbyteArray in, jbyteArray out)
{
    tea(env, cls, in, out, 1);
}

JNIEXPORT void JNICALL Java_com_rensanex_general_encrypt_GVS_1Encrypt_udpEecrypt(JNIEnv *env, jclass cls,
                                                                                 jbyteArray in, jbyteArray out)
{
    tea(env, cls, in, out, 0);
}
