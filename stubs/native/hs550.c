/*
 * Stand-in for the handheld device's native library hs550, which is not to be had here: the two
 * JNI functions that com.milatro.lua.HS550 declares. This machine has no USB power to switch, so
 * each call reports success (0).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_milatro_lua_HS550_PowerOnUSB(JNIEnv *env, jobject obj) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_milatro_lua_HS550_PowerOffUSB(JNIEnv *env, jobject obj) {
    return 0;
}
