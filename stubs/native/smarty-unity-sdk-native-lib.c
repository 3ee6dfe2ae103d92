/*
 * Stand-in for libsmarty-unity-sdk-native-lib, the native half of the Unity bridge that lies on
 * Unity's side. Each Delegate.call overload hands its delegate pointer, data pointer and arguments
 * to the Java recorder of the Unity stand-in, com.unity3d.player.UnityNativeBridge.
 */
#include <jni.h>

#define DELEGATE(name) Java_com_brasavo_smarty_sdk_internal_platformbridge_android_sdk_Delegate_##name

static void forward(JNIEnv *env, jlong delegatePtr, jlong dataPtr, jboolean hasData,
                    int argc, jobject a0, jobject a1, jobject a2) {
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jobjectArray args = (*env)->NewObjectArray(env, argc, objectClass, NULL);
    jobject given[3] = {a0, a1, a2};
    for (int i = 0; i < argc; i++) {
        (*env)->SetObjectArrayElement(env, args, i, given[i]);
    }
    jclass bridge = (*env)->FindClass(env, "com/unity3d/player/UnityNativeBridge");
    jmethodID onCall = (*env)->GetStaticMethodID(env, bridge, "onCall", "(JJZ[Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, bridge, onCall, delegatePtr, dataPtr, hasData, args);
}

static jobject boxInt(JNIEnv *env, jint value) {
    jclass integerClass = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integerClass, "valueOf", "(I)Ljava/lang/Integer;");
    return (*env)->CallStaticObjectMethod(env, integerClass, valueOf, value);
}

JNIEXPORT void JNICALL DELEGATE(call__J)(JNIEnv *env, jclass c, jlong d) {
    forward(env, d, 0, JNI_FALSE, 0, NULL, NULL, NULL);
}

JNIEXPORT void JNICALL DELEGATE(call__JLjava_lang_Object_2)(JNIEnv *env, jclass c, jlong d, jobject a0) {
    forward(env, d, 0, JNI_FALSE, 1, a0, NULL, NULL);
}

JNIEXPORT void JNICALL DELEGATE(call__JLjava_lang_Object_2Ljava_lang_Object_2)(JNIEnv *env, jclass c, jlong d, jobject a0, jobject a1) {
    forward(env, d, 0, JNI_FALSE, 2, a0, a1, NULL);
}

JNIEXPORT void JNICALL DELEGATE(call__JJ)(JNIEnv *env, jclass c, jlong d, jlong data) {
    forward(env, d, data, JNI_TRUE, 0, NULL, NULL, NULL);
}

JNIEXPORT void JNICALL DELEGATE(call__JJLjava_lang_Object_2)(JNIEnv *env, jclass c, jlong d, jlong data, jobject a0) {
    forward(env, d, data, JNI_TRUE, 1, a0, NULL, NULL);
}

JNIEXPORT void JNICALL DELEGATE(call__JJLjava_lang_Object_2Ljava_lang_Object_2)(JNIEnv *env, jclass c, jlong d, jlong data, jobject a0, jobject a1) {
    forward(env, d, data, JNI_TRUE, 2, a0, a1, NULL);
}

JNIEXPORT void JNICALL DELEGATE(call__JJLjava_lang_Object_2Ljava_lang_Object_2Ljava_lang_Object_2)(JNIEnv *env, jclass c, jlong d, jlong data, jobject a0, jobject a1, jobject a2) {
    forward(env, d, data, JNI_TRUE, 3, a0, a1, a2);
}

JNIEXPORT void JNICALL DELEGATE(call__JJLjava_lang_Object_2ILjava_lang_Object_2)(JNIEnv *env, jclass c, jlong d, jlong data, jobject a0, jint a1, jobject a2) {
    forward(env, d, data, JNI_TRUE, 3, a0, boxInt(env, a1), a2);
}
