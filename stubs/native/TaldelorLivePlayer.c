/*
 * Stand-in for the native video player libTaldelorLivePlayer of the Taldelor Live SDK.
 * It decodes and renders nothing: init and mute succeed, setTaldelorLiveDataNative opens
 * a TCP connection to the url's host and port (0 when it opens, a negative value when not),
 * the counters are 0, and surface, stop, pause, resume and release do nothing.
 */
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>

#define PLAYER(name) Java_com_taldelor_live_player_nativelib_TaldelorLivePlayerSDK_##name

/* Splits scheme://host[:port]/path into host and port; the port defaults by scheme. */
static int parse_url(const char *url, char *host, size_t hostSize, char *port, size_t portSize) {
    const char *start = strstr(url, "://");
    const char *end;
    const char *colon;
    size_t length;

    if (start == NULL) {
        return -1;
    }
    start += 3;
    end = start + strcspn(start, "/?");
    colon = memchr(start, ':', end - start);
    length = (colon != NULL ? colon : end) - start;
    if (length == 0 || length >= hostSize) {
        return -1;
    }
    memcpy(host, start, length);
    host[length] = '\0';
    if (colon != NULL && (size_t) (end - colon - 1) < portSize && end - colon > 1) {
        memcpy(port, colon + 1, end - colon - 1);
        port[end - colon - 1] = '\0';
    } else {
        snprintf(port, portSize, "%s", strncmp(url, "rtmp", 4) == 0 ? "1935"
                 : strncmp(url, "https", 5) == 0 ? "443" : "80");
    }
    return 0;
}

JNIEXPORT jint JNICALL PLAYER(initTaldelorLiveNative)(JNIEnv *env, jobject thiz, jint flag) {
    return 0;
}

JNIEXPORT jint JNICALL PLAYER(muteTaldelorLiveNative)(JNIEnv *env, jobject thiz, jint flag) {
    return 0;
}

JNIEXPORT jint JNICALL PLAYER(setTaldelorLiveDataNative)(JNIEnv *env, jobject thiz, jstring url,
                                                        jobject headers, jint start, jint end) {
    char host[256];
    char port[16];
    struct addrinfo hints;
    struct addrinfo *result = NULL;
    struct addrinfo *ai;
    const char *chars;
    int ret = -1;

    if (url == NULL) {
        return -1;
    }
    chars = (*env)->GetStringUTFChars(env, url, NULL);
    if (parse_url(chars, host, sizeof(host), port, sizeof(port)) != 0) {
        (*env)->ReleaseStringUTFChars(env, url, chars);
        return -1;
    }
    (*env)->ReleaseStringUTFChars(env, url, chars);

    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &result) != 0) {
        return -2;
    }
    for (ai = result; ai != NULL && ret != 0; ai = ai->ai_next) {
        int fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) {
            continue;
        }
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
            ret = 0;
        } else {
            ret = -3;
        }
        close(fd);
    }
    freeaddrinfo(result);
    return ret;
}

JNIEXPORT jlong JNICALL PLAYER(getStreamDelayTimeInfoNative)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jlong JNICALL PLAYER(getStreamLoadingTimeInfoNative)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jlong JNICALL PLAYER(getVideoBufferCountNative)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jlong JNICALL PLAYER(getAudioBufferCountNative)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jlong JNICALL PLAYER(getStreamBitrateNative)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT void JNICALL PLAYER(attachTaldelorLiveSurface)(JNIEnv *env, jobject thiz, jobject surface) {
}

JNIEXPORT void JNICALL PLAYER(stopTaldelorLiveNative)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL PLAYER(pauseTaldelorLiveNative)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL PLAYER(resumeTaldelorLiveNative)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL PLAYER(stopTaldelorLiveRenderFrame)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL PLAYER(releaseTaldelorLiveNative)(JNIEnv *env, jobject thiz) {
}
