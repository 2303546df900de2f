/*
 * Stand-in written for this project for the missing nativeblas library behind dormelix.NativeBlas:
 * dgemm with the same result as dormelix.JavaBlas on the same input, c = alpha*op(a)*op(b) +
 * beta*c for i < m and j < n, where op transposes for 'T' or 'C'; each sum over r < k is added up
 * in the same order, and with beta 0, c is not read. Like JavaBlas it does not use the leading
 * dimensions.
 */
#include <stdlib.h>
#include <jni.h>

static int transposed(jchar t)
{
	return t == 'T' || t == 't' || t == 'C' || t == 'c';
}

/* Copies the rows x cols array x into out, entry (r, c) at c * rows + r when transpose is set,
 * else at r * cols + c */
static void read_matrix(JNIEnv *env, jobjectArray x, jint rows, jint cols, int transpose,
	double *out)
{
	double *row_buf = malloc(sizeof(double) * ((size_t) cols + 1));
	jint r, c;
	jobject row;
	for (r = 0; r < rows && !(*env)->ExceptionCheck(env); r++) {
		row = (*env)->GetObjectArrayElement(env, x, r);
		if (!(*env)->ExceptionCheck(env))
			(*env)->GetDoubleArrayRegion(env, row, 0, cols, row_buf);
		for (c = 0; c < cols; c++)
			out[transpose ? (size_t) c * rows + r : (size_t) r * cols + c] = row_buf[c];
		(*env)->DeleteLocalRef(env, row);
	}
	free(row_buf);
}

JNIEXPORT void JNICALL Java_dormelix_NativeBlas_dgemm(JNIEnv *env, jobject self, jchar transa,
	jchar transb, jint m, jint n, jint k, jdouble alpha, jobjectArray a, jint lda,
	jobjectArray b, jint ldb, jdouble beta, jobjectArray c, jint ldc)
{
	/* ar holds op(a) by rows and bt op(b) by columns, so that each sum reads along memory */
	double *ar = malloc(sizeof(double) * ((size_t) m * k + 1));
	double *bt = malloc(sizeof(double) * ((size_t) n * k + 1));
	double *ci = malloc(sizeof(double) * ((size_t) n + 1));
	int ta = transposed(transa), tb = transposed(transb);
	jint i, j, r;
	jobject row;
	double sum;
	read_matrix(env, a, ta ? k : m, ta ? m : k, ta, ar);
	read_matrix(env, b, tb ? n : k, tb ? k : n, !tb, bt);
	for (i = 0; i < m && !(*env)->ExceptionCheck(env); i++) {
		row = (*env)->GetObjectArrayElement(env, c, i);
		if (beta != 0.0 && !(*env)->ExceptionCheck(env))
			(*env)->GetDoubleArrayRegion(env, row, 0, n, ci);
		for (j = 0; j < n; j++) {
			for (sum = 0.0, r = 0; r < k; r++)
				sum += ar[(size_t) i * k + r] * bt[(size_t) j * k + r];
			ci[j] = alpha * sum + (beta == 0.0 ? 0.0 : beta * ci[j]);
		}
		if (!(*env)->ExceptionCheck(env))
			(*env)->SetDoubleArrayRegion(env, row, 0, n, ci);
		(*env)->DeleteLocalRef(env, row);
	}
	free(ar);
	free(bt);
	free(ci);
}
