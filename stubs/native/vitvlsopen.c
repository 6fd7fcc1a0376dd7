// Stand-in for the native fuzzy-match engine libvitvlsopen (LSOpen): it loads, and finds no local match ("{}").
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_iflytek_xiri_lsopen_LSOpen_lsopenInit(JNIEnv *env, jobject self, jstring cfg) { return 0; }

JNIEXPORT jint JNICALL Java_com_iflytek_xiri_lsopen_LSOpen_lsopenSet(JNIEnv *env, jobject self, jstring location, jstring sip) { return 0; }

JNIEXPORT jint JNICALL Java_com_iflytek_xiri_lsopen_LSOpen_lsopenFini(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jstring JNICALL Java_com_iflytek_xiri_lsopen_LSOpen_lsopenProcess(JNIEnv *env, jobject self, jstring input, jstring schema)
{
    return (*env)->NewStringUTF(env, "{}");
}
