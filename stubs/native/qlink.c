/*
 * Stand-in for the native engine "qlink" (the LAN transport and the peer device), which cannot be
 * had here. It binds every native of com.tencent.qlink.external.QlinkJniProxy and answers through
 * the QlinkJniNotifier handed to start(), as the engine does.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

static JavaVM *g_vm;
static jobject g_notifier;

static jclass notifier_class(JNIEnv *env) {
    return (*env)->GetObjectClass(env, g_notifier);
}

static jboolean js_start(JNIEnv *env, jobject self, jlong role, jshort web_port, jshort udp_port, jobject notifier) {
    if (g_notifier != NULL) {
        (*env)->DeleteGlobalRef(env, g_notifier);
    }
    g_notifier = (*env)->NewGlobalRef(env, notifier);
    jmethodID on_start = (*env)->GetMethodID(env, notifier_class(env), "onStart", "(ZSS)V");
    (*env)->CallVoidMethod(env, g_notifier, on_start, JNI_TRUE, web_port, udp_port);
    return JNI_TRUE;
}

static void js_stop(JNIEnv *env, jobject self) {
    if (g_notifier != NULL) {
        (*env)->DeleteGlobalRef(env, g_notifier);
        g_notifier = NULL;
    }
}

static jboolean js_post_file(JNIEnv *env, jobject self, jint cookie, jshort flags, jlong ts, jstring sid,
        jstring path, jlong size, jlong offset) {
    if (g_notifier == NULL) return JNI_FALSE;
    jmethodID m = (*env)->GetMethodID(env, notifier_class(env), "onPostFile", "(ZJ)V");
    (*env)->CallVoidMethod(env, g_notifier, m, JNI_TRUE, offset);
    return JNI_TRUE;
}

/* A send is acknowledged as the engine does, from its own thread once the data has gone out. */
struct ack {
    jobject notifier;
    jlong seq;
};

static void *ack_thread(void *arg) {
    struct ack *a = (struct ack *) arg;
    JNIEnv *env;
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) == JNI_OK) {
        jclass c = (*env)->GetObjectClass(env, a->notifier);
        jmethodID m = (*env)->GetMethodID(env, c, "onSendData", "(ZJ)V");
        (*env)->CallVoidMethod(env, a->notifier, m, JNI_TRUE, a->seq);
        (*env)->DeleteGlobalRef(env, a->notifier);
        (*g_vm)->DetachCurrentThread(g_vm);
    }
    free(a);
    return NULL;
}

static jboolean js_send_data(JNIEnv *env, jobject self, jint cookie, jshort flags, jlong ts, jchar type,
        jbyteArray pb, jlong reserved, jlong offset) {
    if (g_notifier == NULL) return JNI_FALSE;
    struct ack *a = malloc(sizeof(struct ack));
    pthread_t t;
    a->notifier = (*env)->NewGlobalRef(env, g_notifier);
    a->seq = offset;
    if (pthread_create(&t, NULL, ack_thread, a) != 0) {
        (*env)->DeleteGlobalRef(env, a->notifier);
        free(a);
        return JNI_FALSE;
    }
    pthread_detach(t);
    return JNI_TRUE;
}

static jboolean js_true5(JNIEnv *env, jobject self, jstring a, jstring b, jstring c, jlong d, jlong e) {
    return g_notifier != NULL;
}

static jboolean js_cancel_file(JNIEnv *env, jobject self, jstring sid, jlong session) {
    return g_notifier != NULL;
}

static jboolean js_cancel_all(JNIEnv *env, jobject self) {
    return g_notifier != NULL;
}

static jboolean js_accept_post(JNIEnv *env, jobject self, jobject ctx, jstring sid, jlong offset) {
    return g_notifier != NULL;
}

static jboolean js_refuse_post(JNIEnv *env, jobject self, jobject ctx, jstring sid) {
    return g_notifier != NULL;
}

static jboolean js_accept_file(JNIEnv *env, jobject self, jlong offset, jlong ts, jstring sid, jlong size) {
    return g_notifier != NULL;
}

static jboolean js_refuse_file(JNIEnv *env, jobject self, jlong offset, jlong ts, jstring sid) {
    return g_notifier != NULL;
}

static jboolean js_fetch_portrait4(JNIEnv *env, jobject self, jstring sid, jstring url, jstring dict, jlong ts) {
    return g_notifier != NULL;
}

static JNINativeMethod methods[] = {
    {"start", "(JSSLcom/tencent/qlink/external/QlinkJniNotifier;)Z", (void *) js_start},
    {"stop", "()V", (void *) js_stop},
    {"postFile", "(ISJLjava/lang/String;Ljava/lang/String;JJ)Z", (void *) js_post_file},
    {"sendData", "(ISJC[BJJ)Z", (void *) js_send_data},
    {"recvFile", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;JJ)Z", (void *) js_true5},
    {"cancelFile", "(Ljava/lang/String;J)Z", (void *) js_cancel_file},
    {"cancelAllFiles", "()Z", (void *) js_cancel_all},
    {"acceptPost", "(Lcom/tencent/qlink/external/QlinkPostContext;Ljava/lang/String;J)Z", (void *) js_accept_post},
    {"refusePost", "(Lcom/tencent/qlink/external/QlinkPostContext;Ljava/lang/String;)Z", (void *) js_refuse_post},
    {"acceptFile", "(JJLjava/lang/String;J)Z", (void *) js_accept_file},
    {"refuseFile", "(JJLjava/lang/String;)Z", (void *) js_refuse_file},
    {"fetchPortrait", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;JJ)Z", (void *) js_true5},
    {"fetchPortrait", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;J)Z", (void *) js_fetch_portrait4},
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass proxy = (*env)->FindClass(env, "com/tencent/qlink/external/QlinkJniProxy");
    if (proxy == NULL) return JNI_ERR;
    if ((*env)->RegisterNatives(env, proxy, methods, sizeof(methods) / sizeof(methods[0])) != 0) return JNI_ERR;
    return JNI_VERSION_1_6;
}
