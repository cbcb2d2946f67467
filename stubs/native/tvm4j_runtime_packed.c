/*
 * Stand-in for the closed native library libtvm4j_runtime_packed (the TVM runtime that
 * tvm.TVMDetector of tpaiface v1907 and v1908 loads). The runtime is an engine and is not rebuilt:
 * cdetect2(temp folder) only does the part it can, checking that the runtime's temp folder is
 * usable by writing and removing a file in it. ret[0]: 0 = ready, -1 = no folder given,
 * -2 = the folder can't be written.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static jintArray detect2(JNIEnv *env, jbyteArray folder) {
    char path[1024], probe[1100];
    jint status = 0;
    jintArray ret;
    int n = folder == NULL ? 0 : (*env)->GetArrayLength(env, folder);
    FILE *f;
    if (n <= 0 || n >= (int)sizeof path) {
        status = -1;
    } else {
        (*env)->GetByteArrayRegion(env, folder, 0, n, (jbyte *)path);
        path[n] = 0;
        snprintf(probe, sizeof probe, "%s/tvm_runtime.%d", path, (int)getpid());
        f = fopen(probe, "w");
        if (f == NULL) {
            status = -2;
        } else {
            fclose(f);
            unlink(probe);
        }
    }
    ret = (*env)->NewIntArray(env, 1);
    (*env)->SetIntArrayRegion(env, ret, 0, 1, &status);
    return ret;
}

JNIEXPORT jintArray JNICALL Java_com_evletix_tpaiface_v1907_face_tvm_TVMDetector_cdetect2(JNIEnv *env, jobject self, jbyteArray folder) {
    return detect2(env, folder);
}

JNIEXPORT jintArray JNICALL Java_com_evletix_tpaiface_v1908_face_tvm_TVMDetector_cdetect2(JNIEnv *env, jobject self, jbyteArray folder) {
    return detect2(env, folder);
}
