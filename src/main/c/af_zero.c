/* Native library af_zero-lib, loaded by AFZeroVpnService. Its natives serve startJni, which no
 * caller runs, so the library only declares the JNI version it needs. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
