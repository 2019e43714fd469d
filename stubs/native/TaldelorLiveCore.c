/*
 * Replacement of the native library libTaldelorLiveCore of the Taldelor Live SDK.
 * It does the real work of NativeSDK.getAddrInfo: getaddrinfo with AI_CANONNAME,
 * answered as {"ip": ..., "canonname": ...}, or null when the name does not resolve.
 */
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <string.h>
#include <arpa/inet.h>
#include <sys/socket.h>

JNIEXPORT jstring JNICALL
Java_com_taldelor_live_core_utils_NativeSDK_getAddrInfo(JNIEnv *env, jobject thiz, jstring nodeName) {
    struct addrinfo hints;
    struct addrinfo *result = NULL;
    char ip[INET6_ADDRSTRLEN] = "";
    char json[1024];
    const void *addr;
    const char *node;
    int ret;

    if (nodeName == NULL) {
        return NULL;
    }
    node = (*env)->GetStringUTFChars(env, nodeName, NULL);
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    hints.ai_flags = AI_CANONNAME;
    ret = getaddrinfo(node, NULL, &hints, &result);
    (*env)->ReleaseStringUTFChars(env, nodeName, node);
    if (ret != 0 || result == NULL) {
        return NULL;
    }

    if (result->ai_family == AF_INET6) {
        addr = &((struct sockaddr_in6 *) result->ai_addr)->sin6_addr;
    } else {
        addr = &((struct sockaddr_in *) result->ai_addr)->sin_addr;
    }
    inet_ntop(result->ai_family, addr, ip, sizeof(ip));
    snprintf(json, sizeof(json), "{\"ip\":\"%s\",\"canonname\":\"%s\"}",
             ip, result->ai_canonname != NULL ? result->ai_canonname : "");
    freeaddrinfo(result);
    return (*env)->NewStringUTF(env, json);
}
