/* Stand-in for the native game library libpgame, which is not rebuilt here: ExitSuccess only logs
   through android.util.Log (tag pgame) so that a run sees it. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_android_leon_leon_ExitSuccess(JNIEnv *env, jclass cls)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "pgame"),
                                (*env)->NewStringUTF(env, "ExitSuccess"));
}
