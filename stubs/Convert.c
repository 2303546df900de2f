/*
 * Stand-in written for this project for the missing Convert native library behind
 * dogma.comm.Convert: big-endian conversions, byte for byte the same as dogma.comm.JConvert.
 * Counts follow Convert's names: len, in_len and out_len count items of the typed array (the
 * methods without them convert all of the typed input, or all whole items of the byte input);
 * num_bytes counts bytes. A 2-D array is an Object[] of rows walked from row 0: fpn items of each
 * row from column col_off, until num_bytes bytes are converted.
 */
#include "convert.h"

static void rows(JNIEnv *env, char t, jobjectArray data, jbyteArray bytes, jint num_bytes, jint fpn,
	jint col_off, jint off, int to_rows)
{
	int w = width(t);
	jint row, n;
	jarray r;
	for (row = 0; fpn > 0 && num_bytes >= w && !(*env)->ExceptionCheck(env); row++) {
		n = num_bytes / w < fpn ? num_bytes / w : fpn;
		r = (*env)->GetObjectArrayElement(env, data, row);
		if ((*env)->ExceptionCheck(env))
			return;
		convert(env, t, r, bytes, col_off, off, n, to_rows);
		(*env)->DeleteLocalRef(env, r);
		off += n * w;
		num_bytes -= n * w;
	}
}

#define ONE_D(T, t) \
JNIEXPORT void JNICALL Java_dogma_comm_Convert_convert##T##ToByte2(JNIEnv *env, jclass c, \
	jarray in, jbyteArray out, jint in_off, jint out_off, jint in_len) \
{ \
	convert(env, t, in, out, in_off, out_off, in_len, 0); \
} \
JNIEXPORT void JNICALL Java_dogma_comm_Convert_convertByteTo##T##2(JNIEnv *env, jclass c, \
	jbyteArray in, jarray out, jint in_off, jint out_off, jint out_len) \
{ \
	convert(env, t, out, in, out_off, in_off, out_len, 1); \
}

#define TWO_D(T, t) \
JNIEXPORT void JNICALL Java_dogma_comm_Convert_convert##T##2DToByte2(JNIEnv *env, jclass c, \
	jobjectArray in, jbyteArray out, jint num_bytes, jint fpn, jint in_col_off, jint out_off) \
{ \
	rows(env, t, in, out, num_bytes, fpn, in_col_off, out_off, 0); \
} \
JNIEXPORT void JNICALL Java_dogma_comm_Convert_convertByteTo##T##2D2(JNIEnv *env, jclass c, \
	jbyteArray in, jobjectArray out, jint num_bytes, jint fpn, jint out_col_off, jint in_off) \
{ \
	rows(env, t, out, in, num_bytes, fpn, out_col_off, in_off, 1); \
}

ONE_D(Float, 'F')
ONE_D(Double, 'D')
ONE_D(Long, 'J')
ONE_D(Int, 'I')
ONE_D(Short, 'S')
ONE_D(Char, 'C')
TWO_D(Float, 'F')
TWO_D(Double, 'D')

JNIEXPORT void JNICALL Java_dogma_comm_Convert_convertFloatToByte(JNIEnv *env, jclass c,
	jfloatArray numbers, jbyteArray output)
{
	convert(env, 'F', numbers, output, 0, 0, (*env)->GetArrayLength(env, numbers), 0);
}

JNIEXPORT void JNICALL Java_dogma_comm_Convert_convertByteToFloat(JNIEnv *env, jclass c,
	jbyteArray input, jfloatArray output)
{
	convert(env, 'F', output, input, 0, 0, (*env)->GetArrayLength(env, input) / 4, 1);
}
