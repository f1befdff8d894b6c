/* Stand-in for the native game: AppActivity's natives log each call and its arguments through
 * android.util.Log under the tag "cocos2dcpp". */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *text) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"),
			(*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_cg_zx_lvdw_yys_AppActivity_onPauseEvent(JNIEnv *env, jclass c) {
	logCall(env, "onPauseEvent()");
}

JNIEXPORT void JNICALL Java_com_cg_zx_lvdw_yys_AppActivity_onResumeEvent(JNIEnv *env, jclass c) {
	logCall(env, "onResumeEvent()");
}

JNIEXPORT void JNICALL Java_com_cg_zx_lvdw_yys_AppActivity_payResultCode(JNIEnv *env, jclass c,
		jstring payId, jint reason) {
	char text[128];
	const char *id = (*env)->GetStringUTFChars(env, payId, NULL);
	snprintf(text, sizeof text, "payResultCode(%s, %d)", id, (int) reason);
	(*env)->ReleaseStringUTFChars(env, payId, id);
	logCall(env, text);
}

JNIEXPORT void JNICALL Java_com_cg_zx_lvdw_yys_AppActivity_onOpenSound(JNIEnv *env, jclass c) {
	logCall(env, "onOpenSound()");
}

JNIEXPORT void JNICALL Java_com_cg_zx_lvdw_yys_AppActivity_onCloseSound(JNIEnv *env, jclass c) {
	logCall(env, "onCloseSound()");
}
