// Stand-in for the native sim engine libsim: its model initialisation succeeds and loads nothing.
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_iflytek_xiri_Utility_simInit(JNIEnv *env, jobject self, jstring modelPath) { return 0; }
