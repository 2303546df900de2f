/*
 * Checks that the Convert and ConvertArray conversions write the same items and bytes as JConvert.
 * The tests cover one-dimensional slices of six primitive types, whole-array float calls, and
 * two-dimensional double and float buffers. Each pair of calls reaches the same slice through
 * different parameter conventions: JConvert takes a byte count, while the others take item counts
 * and row layouts. Random input with a NaN at the start shows whether bits are kept exactly.
 */
package dogma.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import gmj.util.ConvertArray;

/** Convert and ConvertArray through their stand-in libraries, byte for byte against JConvert. */
class ConvertTest {

	/**
	 * A fixed seed makes the random input, and so any failure, the same on every run.
	 */
	private static final Random RANDOM = new Random(11);

	/** Random bytes; the first item at offset 3 is all ones, a NaN with a payload for floats and doubles. */
	private static byte[] bytes(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		Arrays.fill(bytes, 3, 11, (byte) -1);
		return bytes;
	}

	private static long raw(Object array, int i) {
		Object v = Array.get(array, i);
		// Values are compared by raw bits, so NaN payloads and -0.0 must match exactly. Chars
		// compare as code units, and other numbers are widened to long.
		return v instanceof Float ? Float.floatToRawIntBits((Float) v) : v instanceof Double
				? Double.doubleToRawLongBits((Double) v) : v instanceof Character ? (Character) v : ((Number) v).longValue();
	}

	@Test
	void oneDimensionalConversionsMatchJConvert() throws Exception {
		assertTrue(Convert.convertLibLoaded);
		Object[][] types = {{"Double", double.class, 8}, {"Float", float.class, 4}, {"Long", long.class, 8},
				{"Int", int.class, 4}, {"Short", short.class, 2}, {"Char", char.class, 2}};
		int n = 5;
		for (Object[] type : types) {
			Class<?> array = Array.newInstance((Class<?>) type[1], 0).getClass();
			int width = (Integer) type[2];
			String toBytes = "convert" + type[0] + "ToByte2", fromBytes = "convertByteTo" + type[0] + "2";
			Class<?>[] to = {array, byte[].class, int.class, int.class, int.class};
			Class<?>[] from = {byte[].class, array, int.class, int.class, int.class};
			byte[] input = bytes(n * width + 5);
			Object expected = Array.newInstance((Class<?>) type[1], n + 2), actual = Array.newInstance((Class<?>) type[1], n + 2);
			// JConvert counts the bytes it reads, Convert the items it writes
			JConvert.class.getMethod(fromBytes, from).invoke(null, input, expected, 3, 1, n * width + width - 1);
			Convert.class.getMethod(fromBytes, from).invoke(null, input, actual, 3, 1, n);
			for (int i = 0; i < n + 2; i++)
				assertEquals(raw(expected, i), raw(actual, i), type[0] + " item " + i);
			byte[] expectedBytes = new byte[n * width + 4], actualBytes = new byte[n * width + 4];
			// n items from item 1 are written from byte 2. The extra bytes of the arrays stay
			// zero, so any write out of place shows up in the byte comparison.
			JConvert.class.getMethod(toBytes, to).invoke(null, expected, expectedBytes, 1, 2, n);
			Convert.class.getMethod(toBytes, to).invoke(null, expected, actualBytes, 1, 2, n);
			assertArrayEquals(expectedBytes, actualBytes, (String) type[0]);
		}
	}

	@Test
	void wholeArrayFloatConversionsMatchJConvert() {
		byte[] input = bytes(19);
		float[] expected = new float[4], convert = new float[4], convertArray = new float[4];
		// The 19 bytes hold four whole floats plus 3 more. JConvert is given all of them, and the
		// whole-array calls must fill the same four floats.
		JConvert.convertByteToFloat2(input, expected, 0, 0, input.length);
		Convert.convertByteToFloat(input, convert);
		ConvertArray.convertByteToFloat(input, convertArray);
		assertArrayEquals(expected, convert);
		assertArrayEquals(expected, convertArray);
		byte[] expectedBytes = new byte[16], convertBytes = new byte[16], convertArrayBytes = new byte[16];
		JConvert.convertFloatToByte2(expected, expectedBytes, 0, 0, 4);
		Convert.convertFloatToByte(expected, convertBytes);
		ConvertArray.convertFloatToByte(expected, convertArrayBytes);
		assertArrayEquals(expectedBytes, convertBytes);
		assertArrayEquals(expectedBytes, convertArrayBytes);
	}

	@Test
	void convertArraySlicesMatchJConvert() {
		byte[] input = bytes(23);
		float[] expected = new float[6], actual = new float[6];
		// size is the position in the byte array, offset and count refer to the floats
		JConvert.convertByteToFloat2(input, expected, 3, 1, 16);
		ConvertArray.convertByteToFloat2(input, actual, 3, 1, 4);
		assertArrayEquals(expected, actual);
		byte[] expectedBytes = new byte[20], actualBytes = new byte[20];
		JConvert.convertFloatToByte2(expected, expectedBytes, 1, 2, 4);
		// ConvertArray takes the byte position before the item offset. 2, 1 here is the same slice
		// as JConvert's item 1, byte 2.
		ConvertArray.convertFloatToByte2(expected, actualBytes, 2, 1, 4);
		assertArrayEquals(expectedBytes, actualBytes);
	}

	@Test
	void twoDimensionalConversionsWalkTheRows() {
		byte[] input = bytes(3 + 8 * 12);
		double[][] expected = new double[3][4], actual = new double[3][4];
		JConvert.convertByteToDouble2D2(input, expected, 3, 0, 0, 8 * 12);
		// As the matching JConvert calls show, Convert takes the byte size, the items per row, the
		// start column and then the byte position: 3 here and 2 below.
		Convert.convertByteToDouble2D2(input, actual, 8 * 12, 4, 0, 3);
		for (int i = 0; i < 3; i++)
			assertArrayEquals(expected[i], actual[i]);
		byte[] expectedBytes = new byte[2 + 8 * 12], actualBytes = new byte[2 + 8 * 12];
		JConvert.convertDouble2DToByte2(expected, expectedBytes, 0, 0, 2, 12);
		Convert.convertDouble2DToByte2(expected, actualBytes, 8 * 12, 4, 0, 2);
		assertArrayEquals(expectedBytes, actualBytes);

		// fpn items of each row from column col_off: columns 1 and 2 of the three rows
		float[][] rows = new float[3][4], back = new float[3][4];
		JConvert.convertByteToFloat2D2(input, rows, 0, 0, 0, 4 * 12);
		byte[] block = new byte[4 * 6], expectedBlock = new byte[4 * 6];
		// Columns 1 and 2 of three rows make 3 × 2 floats of 4 bytes, which is 24 bytes. The
		// expected block puts row i's two floats at byte 8*i.
		Convert.convertFloat2DToByte2(rows, block, 4 * 6, 2, 1, 0);
		for (int i = 0; i < 3; i++)
			JConvert.convertFloatToByte2(rows[i], expectedBlock, 1, 8 * i, 2);
		assertArrayEquals(expectedBlock, block);
		// The read fills only columns 1 and 2, so columns 0 and 3 of back stay 0.
		Convert.convertByteToFloat2D2(block, back, 4 * 6, 2, 1, 0);
		for (int i = 0; i < 3; i++)
			assertArrayEquals(new float[] {0, rows[i][1], rows[i][2], 0}, back[i]);
	}
}
