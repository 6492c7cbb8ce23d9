/*
 * Stand-in for libWeirdWorlds, the game's native engine, which is not part of this project.
 * Each native method that the Java side declares reports its name and arguments through
 * AWTools.trace at AWTRACE_INFO and returns 0. It runs no game.
 */
#include <jni.h>
#include <stdio.h>

#define AWTRACE_INFO 7

static jint report(JNIEnv *env, const char *text)
{
	jclass tools = (*env)->FindClass(env, "com/drarolix/ctl/util/AWTools");
	jmethodID trace = (*env)->GetStaticMethodID(env, tools, "trace", "(ILjava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, tools, trace, AWTRACE_INFO, (*env)->NewStringUTF(env, text));
	return 0;
}

static jint reportXY(JNIEnv *env, const char *name, jint x, jint y)
{
	char text[64];
	snprintf(text, sizeof text, "%s %d %d", name, (int)x, (int)y);
	return report(env, text);
}

JNIEXPORT jint JNICALL Java_com_drarolix_weirdworlds_WWJNILib_startApp(JNIEnv *env, jclass c, jint w, jint h)
{ return reportXY(env, "startApp", w, h); }

JNIEXPORT jint JNICALL Java_com_drarolix_weirdworlds_WWJNILib_stopApp(JNIEnv *env, jclass c)
{ return report(env, "stopApp"); }

JNIEXPORT jint JNICALL Java_com_drarolix_weirdworlds_WWJNILib_pauseApp(JNIEnv *env, jclass c)
{ return report(env, "pauseApp"); }

JNIEXPORT jint JNICALL Java_com_drarolix_weirdworlds_WWJNILib_resumeApp(JNIEnv *env, jclass c)
{ return report(env, "resumeApp"); }

JNIEXPORT void JNICALL Java_com_drarolix_weirdworlds_WWJNILib_runTimer(JNIEnv *env, jclass c)
{ report(env, "runTimer"); }

JNIEXPORT jint JNICALL Java_com_drarolix_weirdworlds_WWRenderer_render(JNIEnv *env, jclass c)
{ return report(env, "render"); }

JNIEXPORT jint JNICALL Java_com_drarolix_weirdworlds_WWRenderer_glinit(JNIEnv *env, jclass c, jint w, jint h)
{ return reportXY(env, "glinit", w, h); }

JNIEXPORT jint JNICALL Java_com_drarolix_weirdworlds_WWRenderer_glresize(JNIEnv *env, jclass c, jint w, jint h)
{ return reportXY(env, "glresize", w, h); }

JNIEXPORT jint JNICALL Java_com_drarolix_weirdworlds_WWSurfaceView_touchesBegan(JNIEnv *env, jclass c, jint x, jint y)
{ return reportXY(env, "touchesBegan", x, y); }

JNIEXPORT jint JNICALL Java_com_drarolix_weirdworlds_WWSurfaceView_touchesMoved(JNIEnv *env, jclass c, jint x, jint y)
{ return reportXY(env, "touchesMoved", x, y); }

JNIEXPORT jint JNICALL Java_com_drarolix_weirdworlds_WWSurfaceView_touchesEnded(JNIEnv *env, jclass c, jint x, jint y)
{ return reportXY(env, "touchesEnded", x, y); }

JNIEXPORT jint JNICALL Java_com_drarolix_weirdworlds_WWSurfaceView_onKeyEvent(JNIEnv *env, jclass c, jchar key)
{
	char text[32];
	snprintf(text, sizeof text, "onKeyEvent %d", (int)key);
	return report(env, text);
}
