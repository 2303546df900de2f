/*
 * Part of the stand-ins written for this project for the missing Convert and ConvertArray native
 * libraries: the big-endian conversions between typed Java arrays and byte arrays that both share,
 * byte for byte the same as dogma.comm.JConvert. Types go by their JNI letters D F J I S C.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>

static int width(char t)
{
	return t == 'D' || t == 'J' ? 8 : t == 'F' || t == 'I' ? 4 : 2;
}

/* An item's bits; a NaN becomes the one pattern Float.floatToIntBits and Double.doubleToLongBits give. */
static uint64_t load(char t, const char *p)
{
	uint64_t v;
	uint32_t u;
	uint16_t h;
	float f;
	double d;
	switch (width(t)) {
	case 8:
		memcpy(&v, p, 8);
		memcpy(&d, p, 8);
		return t == 'D' && d != d ? 0x7ff8000000000000ULL : v;
	case 4:
		memcpy(&u, p, 4);
		memcpy(&f, p, 4);
		return t == 'F' && f != f ? 0x7fc00000U : u;
	default:
		memcpy(&h, p, 2);
		return h;
	}
}

static void store(char t, char *p, uint64_t v)
{
	uint32_t u = (uint32_t) v;
	uint16_t h = (uint16_t) v;
	int w = width(t);
	memcpy(p, w == 8 ? (void *) &v : w == 4 ? (void *) &u : (void *) &h, w);
}

/* Copies n items of the typed array a, from index off, into p (or from p into a when put is set). */
static void region(JNIEnv *env, char t, jarray a, jint off, jint n, char *p, int put)
{
	switch (t) {
	case 'D': put ? (*env)->SetDoubleArrayRegion(env, a, off, n, (jdouble *) p)
		: (*env)->GetDoubleArrayRegion(env, a, off, n, (jdouble *) p); break;
	case 'F': put ? (*env)->SetFloatArrayRegion(env, a, off, n, (jfloat *) p)
		: (*env)->GetFloatArrayRegion(env, a, off, n, (jfloat *) p); break;
	case 'J': put ? (*env)->SetLongArrayRegion(env, a, off, n, (jlong *) p)
		: (*env)->GetLongArrayRegion(env, a, off, n, (jlong *) p); break;
	case 'I': put ? (*env)->SetIntArrayRegion(env, a, off, n, (jint *) p)
		: (*env)->GetIntArrayRegion(env, a, off, n, (jint *) p); break;
	case 'S': put ? (*env)->SetShortArrayRegion(env, a, off, n, (jshort *) p)
		: (*env)->GetShortArrayRegion(env, a, off, n, (jshort *) p); break;
	default: put ? (*env)->SetCharArrayRegion(env, a, off, n, (jchar *) p)
		: (*env)->GetCharArrayRegion(env, a, off, n, (jchar *) p); break;
	}
}

/*
 * Converts n items between the typed array a, from index a_off, and the byte array b, from byte
 * b_off, most significant byte first: into b, or into a when to_items is set.
 */
static void convert(JNIEnv *env, char t, jarray a, jbyteArray b, jint a_off, jint b_off, jint n, int to_items)
{
	int i, s, w = width(t);
	char *items, *bytes;
	uint64_t v;
	if (n <= 0)
		return;
	items = malloc((size_t) n * w);
	bytes = malloc((size_t) n * w);
	if (to_items)
		(*env)->GetByteArrayRegion(env, b, b_off, n * w, (jbyte *) bytes);
	else
		region(env, t, a, a_off, n, items, 0);
	for (i = 0; i < n; i++)
		if (to_items) {
			for (v = 0, s = 0; s < w; s++)
				v = v << 8 | (unsigned char) bytes[i * w + s];
			store(t, items + i * w, v);
		} else
			for (v = load(t, items + i * w), s = w - 1; s >= 0; s--, v >>= 8)
				bytes[i * w + s] = (char) (v & 0xff);
	if (!(*env)->ExceptionCheck(env) && to_items)
		region(env, t, a, a_off, n, items, 1);
	else if (!(*env)->ExceptionCheck(env))
		(*env)->SetByteArrayRegion(env, b, b_off, n * w, (jbyte *) bytes);
	free(items);
	free(bytes);
}
