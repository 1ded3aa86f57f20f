/*
 * Stand-in for the app's native core, which the app's activity loads: it runs a notification
 * command (pause, resume, disconnect) for a profile. It accepts a command for a non-empty profile
 * and refuses one for an empty profile.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_dev_valvovan_vpn_TunnelService_nativeNotificationAction(JNIEnv *env, jobject service,
                                                             jstring action, jstring profile) {
    return profile != NULL && (*env)->GetStringLength(env, profile) > 0 ? JNI_TRUE : JNI_FALSE;
}
