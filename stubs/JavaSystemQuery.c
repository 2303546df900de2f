/*
 * Stand-in written for this project for the missing JavaSystemQuery native library behind
 * SystemQuery: the processor load is this machine's one-minute load average (getloadavg, the
 * figure /proc/loadavg shows first) and the session count is the number of login sessions in utmp
 * whose process still exists, the lines `who` prints.
 */
#include <errno.h>
#include <signal.h>
#include <stdlib.h>
#include <utmpx.h>
#include <jni.h>

JNIEXPORT jdouble JNICALL Java_SystemQuery_getSystemProcessorLoad(JNIEnv *env, jobject self)
{
	double load;
	return getloadavg(&load, 1) == 1 ? load : -1.0;
}

JNIEXPORT jint JNICALL Java_SystemQuery_getSessionCount(JNIEnv *env, jobject self)
{
	struct utmpx *u;
	jint count = 0;
	setutxent();
	while ((u = getutxent()) != NULL)
		if (u->ut_type == USER_PROCESS && u->ut_pid > 0
		    && (kill(u->ut_pid, 0) == 0 || errno != ESRCH))
			count++;
	endutxent();
	return count;
}
