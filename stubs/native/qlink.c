/*
 * Stand-in for the native engine "qlink" (the LAN transport and the peer device), which cannot be
 * had here. It binds every native of com.tencent.qlink.external.QlinkJniProxy and answers through
 * the QlinkJniNotifier handed to start(), as the engine does. Sends are acknowledged from the
 * engine's own thread. A receive fetches the url with a plain HTTP GET into the save path; a post
 * (the file a peer asked for) is read through. Both report start, progress and done, and stop
 * when cancelled.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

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

/* Transfers in progress, by session id; a cancel marks them and their loop stops. */
#define MAX_TRANSFERS 64
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static jlong g_sessions[MAX_TRANSFERS];
static int g_cancelled[MAX_TRANSFERS];
static int g_used[MAX_TRANSFERS];

static int transfer_add(jlong session) {
    int slot = -1;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_TRANSFERS; i++) {
        if (!g_used[i]) {
            g_used[i] = 1;
            g_sessions[i] = session;
            g_cancelled[i] = 0;
            slot = i;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return slot;
}

static int transfer_cancelled(int slot) {
    pthread_mutex_lock(&g_lock);
    int c = g_cancelled[slot];
    pthread_mutex_unlock(&g_lock);
    return c;
}

static void transfer_done(int slot) {
    pthread_mutex_lock(&g_lock);
    g_used[slot] = 0;
    pthread_mutex_unlock(&g_lock);
}

static void cancel_where(int all, jlong session) {
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_TRANSFERS; i++) {
        if (g_used[i] && (all || g_sessions[i] == session)) g_cancelled[i] = 1;
    }
    pthread_mutex_unlock(&g_lock);
}

static jboolean js_cancel_file(JNIEnv *env, jobject self, jstring sid, jlong session) {
    cancel_where(0, session);
    return g_notifier != NULL;
}

static jboolean js_cancel_all(JNIEnv *env, jobject self) {
    cancel_where(1, 0);
    return g_notifier != NULL;
}

struct job {
    jobject notifier;
    char *url;      /* receive: where to fetch */
    char *path;     /* receive: where to save; post: the file to read */
    char *name;     /* the name reported in callbacks */
    jlong session;
    jint ip;
    jshort port;
    jlong offset;
    int slot;
};

static char *dup_utf(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

static void free_job(JNIEnv *env, struct job *j) {
    (*env)->DeleteGlobalRef(env, j->notifier);
    if (j->slot >= 0) transfer_done(j->slot);
    free(j->url);
    free(j->path);
    free(j->name);
    free(j);
}

static void call(JNIEnv *env, jobject n, const char *name, const char *sig, ...) {
    va_list ap;
    va_start(ap, sig);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, n), name, sig);
    (*env)->CallVoidMethodV(env, n, m, ap);
    va_end(ap);
}

static jlong now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (jlong) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* Opens "http://host:port/path", sends a GET and skips the reply's head; -1 on failure. */
static int http_get(const char *url, long *length) {
    char host[64];
    int port = 80;
    const char *p = strncmp(url, "http://", 7) == 0 ? url + 7 : url;
    size_t n = strcspn(p, ":/");
    if (n >= sizeof(host)) return -1;
    memcpy(host, p, n);
    host[n] = 0;
    p += n;
    if (*p == ':') port = (int) strtol(p + 1, (char **) &p, 10);
    if (*p == 0) p = "/";
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons(port);
    if (inet_pton(AF_INET, host, &addr.sin_addr) != 1) return -1;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    struct timeval tv = {0, 100000};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
    if (connect(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0) {
        close(fd);
        return -1;
    }
    char req[1024];
    int len = snprintf(req, sizeof(req), "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", p, host);
    if (write(fd, req, len) != len) {
        close(fd);
        return -1;
    }
    /* read the head one byte at a time up to the blank line */
    char head[4096];
    int h = 0, tries = 0;
    while (h < (int) sizeof(head) - 1) {
        ssize_t r = read(fd, head + h, 1);
        if (r < 0 && tries++ < 100) continue;
        if (r <= 0) break;
        h++;
        if (h >= 4 && memcmp(head + h - 4, "\r\n\r\n", 4) == 0) break;
    }
    head[h] = 0;
    if (strncmp(head, "HTTP/1.", 7) != 0 || strncmp(head + 9, "200", 3) != 0) {
        close(fd);
        return -1;
    }
    char *cl = strstr(head, "Content-Length:");
    if (cl == NULL) cl = strstr(head, "content-length:");
    *length = cl ? strtol(cl + 15, NULL, 10) : -1;
    return fd;
}

static void *recv_thread(void *arg) {
    struct job *j = (struct job *) arg;
    JNIEnv *env;
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) != JNI_OK) return NULL;
    jstring name = (*env)->NewStringUTF(env, j->name);
    long total = -1, got = 0;
    int ok = 0, code = -1;
    int fd = http_get(j->url, &total);
    FILE *out = fd >= 0 ? fopen(j->path, "wb") : NULL;
    if (out != NULL) {
        call(env, j->notifier, "onRecvStart", "(Ljava/lang/String;JJJ)V", name, (jlong) total, j->session, now_ms());
        char buf[8192];
        for (;;) {
            if (transfer_cancelled(j->slot)) {
                code = -2;
                break;
            }
            ssize_t r = read(fd, buf, sizeof(buf));
            if (r < 0) continue; /* timed out: look at the cancel mark again */
            if (r == 0) {
                ok = total < 0 || got == total;
                code = ok ? 0 : -1;
                break;
            }
            fwrite(buf, 1, r, out);
            got += r;
            call(env, j->notifier, "onRecvProgress", "(Ljava/lang/String;JJIJJ)V", name, j->session, (jlong) total, 0, (jlong) got, now_ms());
        }
        fclose(out);
        if (!ok) remove(j->path);
    }
    if (fd >= 0) close(fd);
    jstring uid = (*env)->NewStringUTF(env, j->path);
    call(env, j->notifier, "onRecvDone", "(ZILjava/lang/String;Ljava/lang/String;IIJ)V", ok ? JNI_TRUE : JNI_FALSE, code, uid, name,
            (jint) got, (jint) j->session, now_ms());
    free_job(env, j);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void *post_thread(void *arg) {
    struct job *j = (struct job *) arg;
    JNIEnv *env;
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) != JNI_OK) return NULL;
    jstring name = (*env)->NewStringUTF(env, j->name);
    FILE *in = j->path ? fopen(j->path, "rb") : NULL;
    long total = 0, sent = 0;
    int ok = 0, code = -1;
    if (in != NULL) {
        fseek(in, 0, SEEK_END);
        total = ftell(in);
        fseek(in, j->offset, SEEK_SET);
        sent = j->offset;
        char buf[8192];
        size_t r;
        code = 0;
        while ((r = fread(buf, 1, sizeof(buf), in)) > 0) {
            if (transfer_cancelled(j->slot)) {
                code = -2;
                break;
            }
            sent += r;
            call(env, j->notifier, "onSendProgress", "(Ljava/lang/String;JJIJJ)V", name, j->session, (jlong) total, 0, (jlong) sent, now_ms());
        }
        ok = code == 0 && sent == total;
        fclose(in);
    }
    call(env, j->notifier, "onSendDone", "(ZILjava/lang/String;IIJ)V", ok ? JNI_TRUE : JNI_FALSE, code, name, (jint) j->session, (jint) total, now_ms());
    free_job(env, j);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static jboolean start_job(JNIEnv *env, struct job *j, void *(*fn)(void *)) {
    pthread_t t;
    j->notifier = (*env)->NewGlobalRef(env, g_notifier);
    j->slot = transfer_add(j->session);
    if (j->slot < 0 || pthread_create(&t, NULL, fn, j) != 0) {
        free_job(env, j);
        return JNI_FALSE;
    }
    pthread_detach(t);
    return JNI_TRUE;
}

/* recvFile(url, save path, md5, size, session id) */
static jboolean js_recv_file(JNIEnv *env, jobject self, jstring url, jstring path, jstring md5, jlong size, jlong session) {
    if (g_notifier == NULL || url == NULL || path == NULL) return JNI_FALSE;
    struct job *j = calloc(1, sizeof(struct job));
    j->url = dup_utf(env, url);
    j->path = dup_utf(env, path);
    const char *slash = strrchr(j->path, '/');
    j->name = strdup(slash ? slash + 1 : j->path);
    j->session = session;
    return start_job(env, j, recv_thread);
}

/* postFile(peer ip, peer port, session id, requested path, file, size, offset) */
static jboolean js_post_file(JNIEnv *env, jobject self, jint cookie, jshort flags, jlong ts, jstring sid,
        jstring path, jlong size, jlong offset) {
    if (g_notifier == NULL) return JNI_FALSE;
    call(env, g_notifier, "onPostFile", "(ZJ)V", path != NULL ? JNI_TRUE : JNI_FALSE, offset);
    struct job *j = calloc(1, sizeof(struct job));
    j->path = dup_utf(env, path);
    j->name = dup_utf(env, sid);
    j->session = ts;
    j->ip = cookie;
    j->port = flags;
    j->offset = offset;
    return start_job(env, j, post_thread);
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
    {"recvFile", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;JJ)Z", (void *) js_recv_file},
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
