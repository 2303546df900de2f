/*
 * Stand-in written for this project for the missing native library behind mpij.io.FastSocket and
 * mpij.io.FastServerSocket (neither loads a library itself: the caller loads this one with
 * System.loadLibrary("FastSocket")). Plain POSIX TCP sockets over IPv4; each object keeps its
 * socket handle in its int field socket. A failing call throws java.io.IOException. The dst and
 * src arguments are not needed on a connected socket; ints travel most significant byte first.
 */
#include <errno.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <jni.h>

static void fail(JNIEnv *env, const char *what, const char *why)
{
	char msg[256];
	snprintf(msg, sizeof msg, "%s: %s", what, why);
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
}

static jfieldID socket_field(JNIEnv *env, jobject self)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "socket", "I");
}

static int handle(JNIEnv *env, jobject self)
{
	return (*env)->GetIntField(env, self, socket_field(env, self));
}

/* Sends or receives exactly len bytes. */
static void transfer(JNIEnv *env, jobject self, char *buf, size_t len, int out)
{
	int s = handle(env, self);
	ssize_t done;
	while (len > 0) {
		done = out ? send(s, buf, len, MSG_NOSIGNAL) : recv(s, buf, len, 0);
		if (done < 0 && errno == EINTR)
			continue;
		if (done <= 0) {
			fail(env, out ? "send" : "receive", done == 0 ? "connection closed" : strerror(errno));
			return;
		}
		buf += done;
		len -= done;
	}
}

JNIEXPORT jint JNICALL Java_mpij_io_FastServerSocket_getPort(JNIEnv *env, jobject self)
{
	struct sockaddr_in sin;
	socklen_t size = sizeof sin;
	if (getsockname(handle(env, self), (struct sockaddr *) &sin, &size) < 0) {
		fail(env, "getPort", strerror(errno));
		return 0;
	}
	return ntohs(sin.sin_port);
}

/* Listens on the given port of every address of this machine (0: a free port); returns the port. */
JNIEXPORT jint JNICALL Java_mpij_io_FastServerSocket_bind(JNIEnv *env, jobject self, jint port)
{
	struct sockaddr_in sin;
	int one = 1, s = socket(AF_INET, SOCK_STREAM, 0);
	memset(&sin, 0, sizeof sin);
	sin.sin_family = AF_INET;
	sin.sin_addr.s_addr = htonl(INADDR_ANY);
	sin.sin_port = htons(port);
	if (s < 0 || setsockopt(s, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one) < 0
			|| bind(s, (struct sockaddr *) &sin, sizeof sin) < 0 || listen(s, SOMAXCONN) < 0) {
		fail(env, "bind", strerror(errno));
		if (s >= 0)
			close(s);
		return 0;
	}
	(*env)->SetIntField(env, self, socket_field(env, self), s);
	return Java_mpij_io_FastServerSocket_getPort(env, self);
}

/* Waits for a connection; returns its handle, for new FastSocket(int). */
JNIEXPORT jint JNICALL Java_mpij_io_FastServerSocket_accept(JNIEnv *env, jobject self)
{
	int s;
	do
		s = accept(handle(env, self), NULL, NULL);
	while (s < 0 && errno == EINTR);
	if (s < 0)
		fail(env, "accept", strerror(errno));
	return s;
}

JNIEXPORT void JNICALL Java_mpij_io_FastServerSocket_close(JNIEnv *env, jobject self)
{
	close(handle(env, self));
}

JNIEXPORT void JNICALL Java_mpij_io_FastSocket_connect(JNIEnv *env, jobject self, jstring host, jint port)
{
	struct addrinfo hints, *res;
	char service[16];
	const char *name = (*env)->GetStringUTFChars(env, host, NULL);
	int s = -1, err;
	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof service, "%d", (int) port);
	err = getaddrinfo(name, service, &hints, &res);
	(*env)->ReleaseStringUTFChars(env, host, name);
	if (err != 0) {
		fail(env, "connect", gai_strerror(err));
		return;
	}
	s = socket(AF_INET, SOCK_STREAM, 0);
	if (s < 0 || connect(s, res->ai_addr, res->ai_addrlen) < 0) {
		fail(env, "connect", strerror(errno));
		if (s >= 0)
			close(s);
	} else
		(*env)->SetIntField(env, self, socket_field(env, self), s);
	freeaddrinfo(res);
}

JNIEXPORT void JNICALL Java_mpij_io_FastSocket_close(JNIEnv *env, jobject self)
{
	close(handle(env, self));
}

JNIEXPORT void JNICALL Java_mpij_io_FastSocket_sendByte(JNIEnv *env, jobject self, jbyteArray buf,
	jint len, jint dst)
{
	char *bytes = malloc((size_t) len + 1);
	(*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *) bytes);
	if (!(*env)->ExceptionCheck(env))
		transfer(env, self, bytes, len, 1);
	free(bytes);
}

JNIEXPORT void JNICALL Java_mpij_io_FastSocket_receiveByte(JNIEnv *env, jobject self, jbyteArray buf,
	jint len, jint src)
{
	char *bytes = malloc((size_t) len + 1);
	transfer(env, self, bytes, len, 0);
	if (!(*env)->ExceptionCheck(env))
		(*env)->SetByteArrayRegion(env, buf, 0, len, (jbyte *) bytes);
	free(bytes);
}

JNIEXPORT void JNICALL Java_mpij_io_FastSocket_sendInt(JNIEnv *env, jobject self, jintArray buf,
	jint len, jint dst)
{
	uint32_t *ints = malloc(4 * (size_t) len + 4);
	jint i;
	(*env)->GetIntArrayRegion(env, buf, 0, len, (jint *) ints);
	for (i = 0; i < len; i++)
		ints[i] = htonl(ints[i]);
	if (!(*env)->ExceptionCheck(env))
		transfer(env, self, (char *) ints, 4 * (size_t) len, 1);
	free(ints);
}

JNIEXPORT void JNICALL Java_mpij_io_FastSocket_receiveInt(JNIEnv *env, jobject self, jintArray buf,
	jint len, jint src)
{
	uint32_t *ints = malloc(4 * (size_t) len + 4);
	jint i;
	transfer(env, self, (char *) ints, 4 * (size_t) len, 0);
	for (i = 0; i < len; i++)
		ints[i] = ntohl(ints[i]);
	if (!(*env)->ExceptionCheck(env))
		(*env)->SetIntArrayRegion(env, buf, 0, len, (jint *) ints);
	free(ints);
}
