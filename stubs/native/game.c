/*
 * Stand-in for libgame, the game's C++ side (not part of this project). It implements every
 * native method that the Java files declare; each call prints one line through Java's
 * System.out, "Class.method(arg, ...)", and returns a plain value.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* A copy of the Java string, or "null"; free it with release(). */
static char *text(JNIEnv *env, jstring s) {
    const char *chars;
    char *copy;
    if (s == NULL) {
        return strdup("null");
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void release(char *copy) {
    free(copy);
}

/* Formats one line and prints it with System.out.println. */
static void print(JNIEnv *env, const char *format, ...) {
    va_list args;
    int size;
    char *line;
    jclass system;
    jobject out;
    jmethodID println;
    jstring message;

    va_start(args, format);
    size = vsnprintf(NULL, 0, format, args);
    va_end(args);
    line = malloc(size + 1);
    va_start(args, format);
    vsnprintf(line, size + 1, format, args);
    va_end(args);

    system = (*env)->FindClass(env, "java/lang/System");
    out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    message = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
    free(line);
}

static const char *flag(jboolean value) {
    return value ? "true" : "false";
}

/* One string argument. */
static void print1(JNIEnv *env, const char *call, jstring a) {
    char *s = text(env, a);
    print(env, "%s(%s)", call, s);
    release(s);
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarmcn_FFSWellaZaSDK_onResponse(JNIEnv *env, jobject self, jint requestId, jboolean result, jstring msg) {
    char *s = text(env, msg);
    print(env, "FFSWellaZaSDK.onResponse(%d, %s, %s)", requestId, flag(result), s);
    release(s);
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarmcn_ALSLogger_addMessageNative(JNIEnv *env, jobject self, jstring msg, jint level) {
    char *s = text(env, msg);
    print(env, "ALSLogger.addMessageNative(%s, %d)", s, level);
    release(s);
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarmcn_TrackingServiceHandler_setMatId(JNIEnv *env, jobject self, jstring value) {
    print1(env, "TrackingServiceHandler.setMatId", value);
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarmcn_Native_FilesCopyManager_localAssetsCopied(JNIEnv *env, jclass cls) {
    print(env, "FilesCopyManager.localAssetsCopied()");
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarmcn_Native_NFFUtils_onMessageButtonClick(JNIEnv *env, jclass cls, jint responseHandler, jint tag, jint buttonIndex, jint userData) {
    print(env, "NFFUtils.onMessageButtonClick(%d, %d, %d, %d)", responseHandler, tag, buttonIndex, userData);
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarmcn_Native_NFFUtils_testNative(JNIEnv *env, jobject self) {
    print(env, "NFFUtils.testNative()");
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarmcn_Native_NFFUtils_setDeepLinkParams(JNIEnv *env, jclass cls, jstring key, jstring content) {
    char *k = text(env, key);
    char *c = text(env, content);
    print(env, "NFFUtils.setDeepLinkParams(%s, %s)", k, c);
    release(k);
    release(c);
}

/* No string table here: the key itself is the text. */
JNIEXPORT jstring JNICALL Java_com_obterex_familyfarmcn_Native_NFFUtils_getNativeLocStr(JNIEnv *env, jclass cls, jstring key) {
    print1(env, "NFFUtils.getNativeLocStr", key);
    return key;
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarmcn_Native_NFFUtils_setOpenUrl(JNIEnv *env, jclass cls, jstring url) {
    print1(env, "NFFUtils.setOpenUrl", url);
}

JNIEXPORT void JNICALL Java_com_obterex_familyfarmcn_Native_NFFUtils_setPerformResumeLightLoad(JNIEnv *env, jclass cls, jboolean isPause) {
    print(env, "NFFUtils.setPerformResumeLightLoad(%s)", flag(isPause));
}

JNIEXPORT jboolean JNICALL Java_com_obterex_familyfarmcn_Native_NFFUtils_getCanPlay(JNIEnv *env, jclass cls) {
    print(env, "NFFUtils.getCanPlay()");
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_obterex_sdk_cpp_ObterexSdkWrapper_onInstallError(JNIEnv *env, jclass cls, jstring errorJson) {
    print1(env, "ObterexSdkWrapper.onInstallError", errorJson);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_obterex_sdk_cpp_ObterexSdkWrapper_onInstallSuccess(JNIEnv *env, jclass cls, jstring configJson) {
    print1(env, "ObterexSdkWrapper.onInstallSuccess", configJson);
    return 0;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxActivity_nativeOnResume(JNIEnv *env, jclass cls) {
    print(env, "Cocos2dxActivity.nativeOnResume()");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativeSetEditBoxTextChanged(JNIEnv *env, jclass cls, jstring text_) {
    print1(env, "Cocos2dxHelper.nativeSetEditBoxTextChanged", text_);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativeEditBoxBtnClicked(JNIEnv *env, jclass cls, jstring message) {
    print1(env, "Cocos2dxHelper.nativeEditBoxBtnClicked", message);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxHelper_nativeSetEditTextDialogResult(JNIEnv *env, jclass cls, jstring result) {
    print1(env, "Cocos2dxHelper.nativeSetEditTextDialogResult", result);
}
