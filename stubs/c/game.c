/*
 * Stand-in for the cocos2d-x engine's native library libGame.so: every native method the game's
 * Java code declares, each printing its name and arguments on one line through Java's System.out
 * (so that a test that sets System.out sees what the engine received).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void line(JNIEnv *env, const char *fmt, ...)
{
	char buf[4096];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
			(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, buf));
}

static void say(JNIEnv *env, const char *name, jstring s)
{
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	line(env, "%s(%s)", name, c ? c : "null");
	if (c)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

static void say0(JNIEnv *env, const char *name)
{
	line(env, "%s()", name);
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_SDKWrapper_nativeEnterGame(JNIEnv *env, jclass c, jstring args)
{
	say(env, "nativeEnterGame", args);
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_SDKWrapper_nativeSetUserType(JNIEnv *env, jclass c, jint type)
{
	line(env, "nativeSetUserType(%d)", (int)type);
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_SDKWrapper_nativeExitGame(JNIEnv *env, jclass c)
{
	say0(env, "nativeExitGame");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_SDKWrapper_nativeInviteSuccess(JNIEnv *env, jclass c)
{
	say0(env, "nativeInviteSuccess");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_SDKWrapper_nativeOpenExit(JNIEnv *env, jclass c)
{
	say0(env, "nativeOpenExit");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_Share_nativeWXShareSuccess(JNIEnv *env, jclass c)
{
	say0(env, "nativeWXShareSuccess");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_Share_nativeWXShareFaild(JNIEnv *env, jclass c)
{
	say0(env, "nativeWXShareFaild");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_Video_nativeVideoOver(JNIEnv *env, jclass c, jstring fileName)
{
	say(env, "nativeVideoOver", fileName);
}

JNIEXPORT void JNICALL Java_com_lt_netgame_jni_Avatar_nativeFileCallBack(JNIEnv *env, jclass c, jstring fileName)
{
	say(env, "nativeFileCallBack", fileName);
}

JNIEXPORT void JNICALL Java_com_lt_netgame_util_ApkInfo_nativeSetFileUtilsAddress(JNIEnv *env, jclass c, jstring path)
{
	say(env, "nativeSetFileUtilsAddress", path);
}

JNIEXPORT void JNICALL Java_com_lt_netgame_util_DeviceInfo_nativeContinueDown(JNIEnv *env, jclass c, jboolean isWifi)
{
	line(env, "nativeContinueDown(%s)", isWifi ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_lt_netgame_record_RecordKits_soundRecCallBackNew(JNIEnv *env, jclass c,
		jstring key, jint state, jlong additional, jstring additionStr)
{
	const char *k = key ? (*env)->GetStringUTFChars(env, key, NULL) : NULL;
	const char *a = additionStr ? (*env)->GetStringUTFChars(env, additionStr, NULL) : NULL;
	line(env, "soundRecCallBackNew(%s, %d, %lld, %s)", k ? k : "null", (int)state, (long long)additional, a ? a : "null");
	if (k)
		(*env)->ReleaseStringUTFChars(env, key, k);
	if (a)
		(*env)->ReleaseStringUTFChars(env, additionStr, a);
}
