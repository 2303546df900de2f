/*
 * Stand-in written for this project for the missing nativeblas library behind dormelix.NativeBlas:
 * dgemm with the same result as dormelix.JavaBlas on the same input, c[i][j] = the sum over
 * r < k of a[i][r] * b[r][j] for i < m and j < n, added up in the same order; like JavaBlas it
 * does not use transa, transb, alpha, beta or the leading dimensions.
 */
#include <stdlib.h>
#include <jni.h>

JNIEXPORT void JNICALL Java_dormelix_NativeBlas_dgemm(JNIEnv *env, jobject self, jchar transa,
	jchar transb, jint m, jint n, jint k, jdouble alpha, jobjectArray a, jint lda,
	jobjectArray b, jint ldb, jdouble beta, jobjectArray c, jint ldc)
{
	/* bt holds b transposed, so that each sum reads along a row of memory */
	double *bt = malloc(sizeof(double) * ((size_t) n * k + 1));
	double *ai = malloc(sizeof(double) * ((size_t) k + 1));
	double *ci = malloc(sizeof(double) * ((size_t) n + 1));
	jint i, j, r;
	jobject row;
	for (r = 0; r < k && !(*env)->ExceptionCheck(env); r++) {
		row = (*env)->GetObjectArrayElement(env, b, r);
		if (!(*env)->ExceptionCheck(env))
			(*env)->GetDoubleArrayRegion(env, row, 0, n, ci);
		for (j = 0; j < n; j++)
			bt[(size_t) j * k + r] = ci[j];
		(*env)->DeleteLocalRef(env, row);
	}
	for (i = 0; i < m && !(*env)->ExceptionCheck(env); i++) {
		row = (*env)->GetObjectArrayElement(env, a, i);
		if (!(*env)->ExceptionCheck(env))
			(*env)->GetDoubleArrayRegion(env, row, 0, k, ai);
		(*env)->DeleteLocalRef(env, row);
		for (j = 0; j < n; j++)
			for (ci[j] = 0.0, r = 0; r < k; r++)
				ci[j] += ai[r] * bt[(size_t) j * k + r];
		if (!(*env)->ExceptionCheck(env)) {
			row = (*env)->GetObjectArrayElement(env, c, i);
			if (!(*env)->ExceptionCheck(env))
				(*env)->SetDoubleArrayRegion(env, row, 0, n, ci);
			(*env)->DeleteLocalRef(env, row);
		}
	}
	free(bt);
	free(ai);
	free(ci);
}
