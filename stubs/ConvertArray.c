/*
 * Stand-in written for this project for the missing ConvertArray native library behind
 * gmj.util.ConvertArray: floats to and from bytes, most significant byte first, byte for byte
 * the same as dogma.comm.JConvert. In the 2 variants size is the position in the byte array,
 * offset the index of the first float and count the number of floats; the others convert all of
 * the float input, or all whole floats of the byte input.
 */
#include "convert.h"

JNIEXPORT void JNICALL Java_gmj_util_ConvertArray_convertFloatToByte(JNIEnv *env, jclass c,
	jfloatArray src, jbyteArray dst)
{
	convert(env, 'F', src, dst, 0, 0, (*env)->GetArrayLength(env, src), 0);
}

JNIEXPORT void JNICALL Java_gmj_util_ConvertArray_convertFloatToByte2(JNIEnv *env, jclass c,
	jfloatArray src, jbyteArray dst, jint size, jint offset, jint count)
{
	convert(env, 'F', src, dst, offset, size, count, 0);
}

JNIEXPORT void JNICALL Java_gmj_util_ConvertArray_convertByteToFloat(JNIEnv *env, jclass c,
	jbyteArray src, jfloatArray dst)
{
	convert(env, 'F', dst, src, 0, 0, (*env)->GetArrayLength(env, src) / 4, 1);
}

JNIEXPORT void JNICALL Java_gmj_util_ConvertArray_convertByteToFloat2(JNIEnv *env, jclass c,
	jbyteArray src, jfloatArray dst, jint size, jint offset, jint count)
{
	convert(env, 'F', dst, src, offset, size, count, 1);
}
