/*
 * Stand-in for the game engine's native library (libmobilezt), which is not rebuilt: it
 * receives SystemManager.ButtonClick and prints its two numbers through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_platform_system_manager_SystemManager_ButtonClick(JNIEnv *env, jobject self, jint methodID, jint buttonID)
{
	char line[64];
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	snprintf(line, sizeof line, "engine: ButtonClick(%d, %d)", (int) methodID, (int) buttonID);
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
