package dogma.comm;

/**
 * 
 * Data conversion methods
 * 
 * 
 */
public class JConvert {

	/**
	 * Every method in this class writes and reads the most significant byte first (big-endian). So
	 * a value written by a ...ToByte2 method decodes with the matching convertByteTo... method.
	 * The sizes below are the Java primitive widths.
	 */
	private static final int BYTES_IN_DOUBLE = 8;
	private static final int BYTES_IN_FLOAT = 4;
	private static final int BYTES_IN_LONG = 8;
	private static final int BYTES_IN_INT = 4;
	private static final int BYTES_IN_SHORT = 2;
	private static final int BYTES_IN_CHAR = 2;

	/**
	 * Convert byte array to double array of order 2.
	 */
	public static void convertByteToDouble2(byte[] byteData, double[] doubleData, int byteOffset, int doubleOffset, 
			int numBytes) {
		/* Convert byte to double */
		int bytepos = byteOffset;
		// numBytes counts bytes, not doubles, and the division drops any remainder: 20 bytes give
		// two doubles and the last 4 bytes are ignored. byteData must hold byteOffset + numBytes
		// bytes and doubleData must hold doubleOffset + numBytes / 8 entries. Otherwise an
		// ArrayIndexOutOfBoundsException is thrown after the earlier entries have already been
		// written.
		int numDoubles = numBytes / BYTES_IN_DOUBLE;
		int ch1, ch2, ch3, ch4, ch5, ch6, ch7, ch8;
		long longBits;
		for (int i = 0; i < numDoubles; i++) {
			// The 0xFF mask stops a negative byte from sign-extending. Without it, byte 0x80 would
			// read as -128 and set all the higher bits.
			ch1 = byteData[bytepos] & 0xFF;
			ch2 = byteData[bytepos + 1] & 0xFF;
			ch3 = byteData[bytepos + 2] & 0xFF;
			ch4 = byteData[bytepos + 3] & 0xFF;
			ch5 = byteData[bytepos + 4] & 0xFF;
			ch6 = byteData[bytepos + 5] & 0xFF;
			ch7 = byteData[bytepos + 6] & 0xFF;
			ch8 = byteData[bytepos + 7] & 0xFF;
			// The high four bytes are built as an int and widened to long before the 32-bit shift.
			// The low int must be masked with 0xFFFFFFFFL: when ch5 >= 0x80 that int is negative,
			// and it would otherwise sign-extend and subtract from the high half. Example: bytes
			// 00 00 00 01 80 00 00 00 give 0x0000000180000000 with the mask and 0x0000000080000000
			// without it.
			longBits = ((long) ((ch1 << 24)
						+ (ch2 << 16)
						+ (ch3 << 8)
						+ (ch4 << 0)) << 32)
					+ (((ch5 << 24)
						+ (ch6 << 16)
						+ (ch7 << 8)
						+ (ch8 << 0)) & 0xFFFFFFFFL);
			bytepos += 8;
			// Any 64-bit pattern becomes a double, NaN patterns included.
			doubleData[i + doubleOffset] = Double.longBitsToDouble(longBits);
		} /* end of for (int i = 0; i < numDoubles; i++) */
	} /* end of convertByteToDouble2 */

	/**
	 * Convert double array accroding to its order to byte array.
	 */
	public static void convertDoubleToByte2(double[] doubleData, byte[] byteData, int doubleOffset, int byteOffset, 
			int numDoubles) {
		/* Convert double to byte */
		int bytepos = byteOffset;
		// Here the count is in doubles, not bytes, so byteData needs byteOffset + 8 * numDoubles
		// bytes.
		long longBits;
		for (int i = 0; i < numDoubles; i++) {
			// doubleToLongBits maps every NaN to one canonical pattern, so a NaN payload read by
			// convertByteToDouble2 is not kept when written back.
			longBits = Double.doubleToLongBits(doubleData[doubleOffset + i]);
			// The unsigned shift and the byte cast store exactly one 8-bit slice per write. The
			// cast discards all higher bits.
			byteData[bytepos++] = (byte) (longBits >>> 56);
			byteData[bytepos++] = (byte) (longBits >>> 48);
			byteData[bytepos++] = (byte) (longBits >>> 40);
			byteData[bytepos++] = (byte) (longBits >>> 32);
			byteData[bytepos++] = (byte) (longBits >>> 24);
			byteData[bytepos++] = (byte) (longBits >>> 16);
			byteData[bytepos++] = (byte) (longBits >>> 8);
			byteData[bytepos++] = (byte) (longBits);
		}
	} /* end of convertDoubleToByte2 */

	/**
	 * Convert byte array to float array of order 2.
	 */
	public static void convertByteToFloat2(byte[] byteData, float[] floatData, int byteOffset, int floatOffset, 
			int numBytes) {
		/* Convert byte to float */
		int bytepos = byteOffset;
		// As with doubles, a remainder of fewer than 4 bytes is ignored.
		int numFloats = numBytes / BYTES_IN_FLOAT;
		int ch1, ch2, ch3, ch4;
		int intBits;
		for (int i = 0; i < numFloats; i++) {
			ch1 = byteData[bytepos] & 0xFF;
			ch2 = byteData[bytepos + 1] & 0xFF;
			ch3 = byteData[bytepos + 2] & 0xFF;
			ch4 = byteData[bytepos + 3] & 0xFF;
			// When ch1 >= 0x80 the shift sets the sign bit, which is how negative values arrive:
			// 80 00 00 01 decodes to -2147483647. The four shifted parts never overlap, so + gives
			// the same result as |.
			intBits = ((ch1 << 24)
					+ (ch2 << 16)
					+ (ch3 << 8)
					+ (ch4 << 0));
			bytepos += 4;
			floatData[i + floatOffset] = Float.intBitsToFloat(intBits);
		} /* end of for (int i = 0; i < numFloats; i++) */
	} /* end of convertByteToFloat2 */

	/**
	 * Convert float array to byte array according to its order.
	 */
	public static void convertFloatToByte2(float[] floatData, byte[] byteData, int floatOffset, int byteOffset, 
			int numFloats) {
		/* Convert float to byte */
		int bytepos = byteOffset;
		int intBits;
		for (int i = 0; i < numFloats; i++) {
			// floatToIntBits also maps every NaN to one canonical pattern.
			intBits = Float.floatToIntBits(floatData[floatOffset + i]);
			byteData[bytepos++] = (byte) (intBits >>> 24);
			byteData[bytepos++] = (byte) (intBits >>> 16);
			byteData[bytepos++] = (byte) (intBits >>> 8);
			byteData[bytepos++] = (byte) (intBits);
		}
	} /* end of convertFloatToByte2 */

	/**
	 * Convert byte array to long array of order 2.
	 */
	public static void convertByteToLong2(byte[] byteData, long[] longData, int byteOffset, int longOffset, 
			int numBytes) {
		/* Convert byte to long */
		int bytepos = byteOffset;
		int numLongs = numBytes / BYTES_IN_LONG;
		int ch1, ch2, ch3, ch4, ch5, ch6, ch7, ch8;
		long longBits;
		for (int i = 0; i < numLongs; i++) {
			ch1 = byteData[bytepos] & 0xFF;
			ch2 = byteData[bytepos + 1] & 0xFF;
			ch3 = byteData[bytepos + 2] & 0xFF;
			ch4 = byteData[bytepos + 3] & 0xFF;
			ch5 = byteData[bytepos + 4] & 0xFF;
			ch6 = byteData[bytepos + 5] & 0xFF;
			ch7 = byteData[bytepos + 6] & 0xFF;
			ch8 = byteData[bytepos + 7] & 0xFF;
			// This uses the same assembly and low-word mask as convertByteToDouble2. The unary +
			// before ch1 has no effect.
			longBits = ((long) (
					+ (ch1 << 24)
					+ (ch2 << 16)
					+ (ch3 << 8)
					+ (ch4 << 0)) << 32)
					+ (((ch5 << 24)
							+ (ch6 << 16)
							+ (ch7 << 8)
							+ (ch8 << 0)) & 0xFFFFFFFFL);
			bytepos += 8;
			longData[i + longOffset] = longBits;
		} /* end of for (int i = 0; i < numLongs; i++) */
	} /* end of convertByteToLong2 */

	/**
	 * Convert long array of order 2 to byte array.
	 */
	public static void convertLongToByte2(long[] longData, byte[] byteData, int longOffset, int byteOffset, 
			int numLongs) {
		/* Convert long to byte */
		int bytepos = byteOffset;
		long longBits;
		for (int i = 0; i < numLongs; i++) {
			longBits = longData[longOffset + i];
			byteData[bytepos++] = (byte) (longBits >>> 56);
			byteData[bytepos++] = (byte) (longBits >>> 48);
			byteData[bytepos++] = (byte) (longBits >>> 40);
			byteData[bytepos++] = (byte) (longBits >>> 32);
			byteData[bytepos++] = (byte) (longBits >>> 24);
			byteData[bytepos++] = (byte) (longBits >>> 16);
			byteData[bytepos++] = (byte) (longBits >>> 8);
			byteData[bytepos++] = (byte) (longBits);
		}
	} /* end of convertLongToByte2 */

	/**
	 * Convert byte array to int array of order 2.
	 */
	public static void convertByteToInt2(byte[] byteData, int[] intData, int byteOffset, int intOffset, 
			int numBytes) {
		/* Convert byte to int */
		int bytepos = byteOffset;
		// A trailing remainder of 1 to 3 bytes is ignored.
		int numInts = numBytes / BYTES_IN_INT;
		int ch1, ch2, ch3, ch4;
		int intBits;
		for (int i = 0; i < numInts; i++) {
			ch1 = byteData[bytepos] & 0xFF;
			ch2 = byteData[bytepos + 1] & 0xFF;
			ch3 = byteData[bytepos + 2] & 0xFF;
			ch4 = byteData[bytepos + 3] & 0xFF;
			intBits = ((ch1 << 24)
					+ (ch2 << 16)
					+ (ch3 << 8)
					+ (ch4 << 0));
			bytepos += 4;
			intData[i + intOffset] = intBits;
		} /* end of for (int i = 0; i < numInts; i++) */
	} /* end of convertByteToInt2 */

	/**
	 * Convert int array of order 2 to byte array.
	 */
	public static void convertIntToByte2(int[] intData, byte[] byteData, int intOffset, int byteOffset, 
			int numInts) {
		/* Convert int to byte */
		int bytepos = byteOffset;
		int intBits;
		for (int i = 0; i < numInts; i++) {
			intBits = intData[intOffset + i];
			byteData[bytepos++] = (byte) (intBits >>> 24);
			byteData[bytepos++] = (byte) (intBits >>> 16);
			byteData[bytepos++] = (byte) (intBits >>> 8);
			byteData[bytepos++] = (byte) (intBits);
		}
	} /* end of convertIntToByte2 */

	/**
	 * Convert byte array to short array of order 2.
	 */
	public static void convertByteToShort2(byte[] byteData, short[] shortData, int byteOffset, int shortOffset, 
			int numBytes) {
		/* Convert byte to short */
		int bytepos = byteOffset;
		int numShorts = numBytes / BYTES_IN_SHORT;
		int ch1, ch2;
		short shortBits;
		for (int i = 0; i < numShorts; i++) {
			ch1 = byteData[bytepos] & 0xFF;
			ch2 = byteData[bytepos + 1] & 0xFF;
			// The cast keeps the low 16 bits, so FF FE (65534) becomes -2.
			shortBits = (short) ((ch1 << 8)
					+ (ch2 << 0));
			bytepos += 2;
			shortData[i + shortOffset] = shortBits;
		} /* end of for (int i = 0; i < numShorts; i++) */
	} /* end of convertByteToShort2 */

	/**
	 * Convert short array of order 2 to byte array 
	 */
	public static void convertShortToByte2(short[] shortData, byte[] byteData, int shortOffset, int byteOffset, 
			int numShorts) {
		/* Convert short to byte */
		int bytepos = byteOffset;
		short shortBits;
		for (int i = 0; i < numShorts; i++) {
			shortBits = shortData[shortOffset + i];
			// shortBits >>> 8 first widens to int with sign extension. The byte cast keeps only
			// bits 8 to 15, so -2 still writes FF FE.
			byteData[bytepos++] = (byte) (shortBits >>> 8);
			byteData[bytepos++] = (byte) (shortBits);
		}
	} /* end of convertShortToByte2 */

	/**
	 * Convert byte array to char array of order 2.
	 */
	public static void convertByteToChar2(byte[] byteData, char[] charData, int byteOffset, int charOffset, 
			int numBytes) {
		/* Convert byte to char */
		int bytepos = byteOffset;
		int numChars = numBytes / BYTES_IN_CHAR;
		int ch1, ch2;
		char charBits;
		for (int i = 0; i < numChars; i++) {
			ch1 = byteData[bytepos] & 0xFF;
			ch2 = byteData[bytepos + 1] & 0xFF;
			// char is unsigned, so FF FE stays 65534.
			charBits = (char) ((ch1 << 8)
					+ (ch2 << 0));
			bytepos += 2;
			charData[i + charOffset] = charBits;
		} /* end of for (int i = 0; i < numChars; i++) */
	} /* end of convertByteToChar2 */

	/**
	 * Convert char array of order 2 to byte array.
	 */
	public static void convertCharToByte2(char[] charData, byte[] byteData, int charOffset, int byteOffset, 
			int numChars) {
		/* Convert char to byte */
		int bytepos = byteOffset;
		char charBits;
		for (int i = 0; i < numChars; i++) {
			charBits = charData[charOffset + i];
			byteData[bytepos++] = (byte) (charBits >>> 8);
			byteData[bytepos++] = (byte) (charBits);
		}
	} /* end of convertCharToByte2 */

	/**
	 * Convert byte array to boolean data of order 2.
	 */
	public static void convertByteToBoolean2(byte[] byteData, boolean[] booleanData, int byteOffset, int booleanOffset, 
			int numBytes) {
		/* Convert byte to boolean */
		for (int i = 0; i < numBytes; i++) {
			// numBytes is also the boolean count here. Any nonzero byte reads as true, so a round
			// trip through convertBooleanToByte2 turns every nonzero byte into 1.
			booleanData[booleanOffset + i] = byteData[byteOffset + i] != 0;
		}
	} /* end of convertByteToBoolean2 */

	/**
	 * Convert boolean data of order 2 to byte array.
	 */
	public static void convertBooleanToByte2(boolean[] booleanData, byte[] byteData, int booleanOffset, int byteOffset, 
			int numBooleans) {
		/* Convert boolean to byte */
		for (int i = 0; i < numBooleans; i++) {
			// Only 0 and 1 are ever written.
			if (booleanData[booleanOffset + i]) {
				byteData[byteOffset + i] = 1;
			} else {
				byteData[byteOffset + i] = 0;
			}
		}
	} /* end of convertBooleanToByte2 */

	/**
	 * Convert double array of order 2 to byte array.
	 */ 
	public static void convertDouble2DToByte2(double[][] doubleData2D, byte[] byteData, int i_start, int j_start, 
			int byteOffset, int numBytes) {
		/* Convert double to byte */
		int bytepos = byteOffset;
		// In this method numBytes is a count of doubles: it is multiplied by 8 before being
		// compared with the bytes written.
		int totalBytes = numBytes * BYTES_IN_DOUBLE;
		long longBits;
		int count = 0;
		int i = i_start;
		int j = j_start;
		// The column count comes from row 0 only, so every row visited must be at least that long.
		// Rows are walked in row-major order starting at (i_start, j_start). Because row 0 is read
		// before the loop, an empty outer array throws even when there is nothing to convert.
		int numCols = doubleData2D[0].length;
		while (count < totalBytes) {
			longBits = Double.doubleToLongBits(doubleData2D[i][j]);
			byteData[bytepos++] = (byte) (longBits >>> 56);
			byteData[bytepos++] = (byte) (longBits >>> 48);
			byteData[bytepos++] = (byte) (longBits >>> 40);
			byteData[bytepos++] = (byte) (longBits >>> 32);
			byteData[bytepos++] = (byte) (longBits >>> 24);
			byteData[bytepos++] = (byte) (longBits >>> 16);
			byteData[bytepos++] = (byte) (longBits >>> 8);
			byteData[bytepos++] = (byte) (longBits);
			count += BYTES_IN_DOUBLE;
			// The wrap happens only while elements remain, so i is never advanced past the row
			// that holds the last element. Example with 3 columns, start (0,2) and 4 doubles: the
			// cells written are (0,2), (1,0), (1,1) and (1,2).
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertDouble2DToByte2 */

	/**
	 * Convert byte array to double data of order 2. 
	 */
	public static void convertByteToDouble2D2(byte[] byteData, double[][] doubleData2D, int byteOffset, 
			int i_start, int j_start, int numBytes) {
		/* Convert byte to double */
		int count = 0;
		// Here numBytes counts bytes, unlike in convertDouble2DToByte2, and it should be a
		// multiple of 8. count grows by 8 before each read, so 10 bytes read two whole doubles (16
		// bytes) rather than one.
		int totalBytes = numBytes;
		int i = i_start;
		int j = j_start;
		int numCols = doubleData2D[0].length;
		int bytepos = byteOffset;
		int ch1, ch2, ch3, ch4, ch5, ch6, ch7, ch8;
		long longBits;
		while (count < totalBytes) {
			// Raising count before the read lets the wrap test below know whether another element
			// follows.
			count += BYTES_IN_DOUBLE;
			ch1 = byteData[bytepos] & 0xFF;
			ch2 = byteData[bytepos + 1] & 0xFF;
			ch3 = byteData[bytepos + 2] & 0xFF;
			ch4 = byteData[bytepos + 3] & 0xFF;
			ch5 = byteData[bytepos + 4] & 0xFF;
			ch6 = byteData[bytepos + 5] & 0xFF;
			ch7 = byteData[bytepos + 6] & 0xFF;
			ch8 = byteData[bytepos + 7] & 0xFF;
			longBits = ((long) ((ch1 << 24)
						+ (ch2 << 16)
						+ (ch3 << 8)
						+ (ch4 << 0)) << 32)
					+ (((ch5 << 24)
						+ (ch6 << 16)
						+ (ch7 << 8)
						+ (ch8 << 0)) & 0xFFFFFFFFL);
			bytepos += 8;
			doubleData2D[i][j] = Double.longBitsToDouble(longBits);
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertByteToDouble2D2 */

	/**
	 * Convert float array of order 2 to byte array.
	 */
	public static void convertFloat2DToByte2(float[][] floatData2D, byte[] byteData, int i_start, int j_start, 
			int byteOffset, int numFloats) {
		int bytepos = byteOffset;
		// numFloats is an element count, and totalBytes is 4 times it.
		int totalBytes = numFloats * BYTES_IN_FLOAT;
		int intBits;
		int count = 0;
		int i = i_start;
		int j = j_start;
		int numCols = floatData2D[0].length;
		while (count < totalBytes) {
			intBits = Float.floatToIntBits(floatData2D[i][j]);
			byteData[bytepos++] = (byte) (intBits >>> 24);
			byteData[bytepos++] = (byte) (intBits >>> 16);
			byteData[bytepos++] = (byte) (intBits >>> 8);
			byteData[bytepos++] = (byte) (intBits);
			count += BYTES_IN_FLOAT;
			if (++j >= numCols && count < totalBytes) {
				  /* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertFloat2DToByte2 */

	/**
	 * Convert byte array to float data of order 2.
	 */
	public static void convertByteToFloat2D2(byte[] byteData, float[][] floatData2D, int byteOffset, int i_start, 
			int j_start, int numBytes) {
		/* Convert byte to float */
		int count = 0;
		int totalBytes = numBytes;
		int i = i_start;
		int j = j_start;
		int numCols = floatData2D[0].length;
		int bytepos = byteOffset;
		int ch1, ch2, ch3, ch4;
		int intBits;
		while (count < totalBytes) {
			count += BYTES_IN_FLOAT;
			ch1 = byteData[bytepos] & 0xFF;
			ch2 = byteData[bytepos + 1] & 0xFF;
			ch3 = byteData[bytepos + 2] & 0xFF;
			ch4 = byteData[bytepos + 3] & 0xFF;
			intBits = ((ch1 << 24)
					+ (ch2 << 16)
					+ (ch3 << 8)
					+ (ch4 << 0));
			bytepos += 4;
			floatData2D[i][j] = Float.intBitsToFloat(intBits);
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertByteToFloat2D2 */

	/**
	 * Convert long array of order 2 to byte array.
	 */
	public static void convertLong2DToByte2(long[][] longData2D, byte[] byteData, int i_start, int j_start, 
			int byteOffset, int numLongs) {
		/* Convert long to byte */
		int bytepos = byteOffset;
		// numLongs is an element count, so byteData needs byteOffset + 8 * numLongs bytes.
		int totalBytes = numLongs * BYTES_IN_LONG;
		long longBits;
		int count = 0;
		int i = i_start;
		int j = j_start;
		int numCols = longData2D[0].length;
		while (count < totalBytes) {
			longBits = longData2D[i][j];
			byteData[bytepos++] = (byte) (longBits >>> 56);
			byteData[bytepos++] = (byte) (longBits >>> 48);
			byteData[bytepos++] = (byte) (longBits >>> 40);
			byteData[bytepos++] = (byte) (longBits >>> 32);
			byteData[bytepos++] = (byte) (longBits >>> 24);
			byteData[bytepos++] = (byte) (longBits >>> 16);
			byteData[bytepos++] = (byte) (longBits >>> 8);
			byteData[bytepos++] = (byte) (longBits);
			count += BYTES_IN_LONG;
			if (++j >= numCols && count < totalBytes) {
				  /* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertLong2DToByte2 */

	/**
	 * Convert byte array to long data of order 2.
	 */
	public static void convertByteToLong2D2(byte[] byteData, long[][] longData2D, int byteOffset, int i_start, 
			int j_start, int numBytes) {
		/* Convert byte to long */
		int count = 0;
		int totalBytes = numBytes;
		int i = i_start;
		int j = j_start;
		int numCols = longData2D[0].length;
		int bytepos = byteOffset;
		int ch1, ch2, ch3, ch4, ch5, ch6, ch7, ch8;
		long longBits;
		while (count < totalBytes) {
			count += BYTES_IN_LONG;
			ch1 = byteData[bytepos] & 0xFF;
			ch2 = byteData[bytepos + 1] & 0xFF;
			ch3 = byteData[bytepos + 2] & 0xFF;
			ch4 = byteData[bytepos + 3] & 0xFF;
			ch5 = byteData[bytepos + 4] & 0xFF;
			ch6 = byteData[bytepos + 5] & 0xFF;
			ch7 = byteData[bytepos + 6] & 0xFF;
			ch8 = byteData[bytepos + 7] & 0xFF;
			longBits = ((long) ((ch1 << 24)
					+ (ch2 << 16)
					+ (ch3 << 8)
					+ (ch4 << 0)) << 32)
					+ (((ch5 << 24)
							+ (ch6 << 16)
							+ (ch7 << 8)
							+ (ch8 << 0)) & 0xFFFFFFFFL);
			bytepos += 8;
			longData2D[i][j] = longBits;
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertByteToLong2D2 */

	/**
	 * Convert int array of order2 to byte array.
	 */
	public static void convertInt2DToByte2(int[][] intData2D, byte[] byteData, int i_start, int j_start, 
			int byteOffset, int numInts) {
		/* Convert int to byte */
		int bytepos = byteOffset;
		// numInts is an element count, and totalBytes is 4 times it.
		int totalBytes = numInts * BYTES_IN_INT;
		int intBits;
		int count = 0;
		int i = i_start;
		int j = j_start;
		int numCols = intData2D[0].length;
		while (count < totalBytes) {
			intBits = intData2D[i][j];
			byteData[bytepos++] = (byte) (intBits >>> 24);
			byteData[bytepos++] = (byte) (intBits >>> 16);
			byteData[bytepos++] = (byte) (intBits >>> 8);
			byteData[bytepos++] = (byte) (intBits);
			count += BYTES_IN_INT;
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertInt2DToByte2 */

	/**
	 * Convert byte array to int data of order 2.
	 */
	public static void convertByteToInt2D2(byte[] byteData, int[][] intData2D, int byteOffset, int i_start, 
			int j_start, int numBytes) {
		/* Convert byte to int */
		int count = 0;
		int totalBytes = numBytes;
		int i = i_start;
		int j = j_start;
		int numCols = intData2D[0].length;
		int bytepos = byteOffset;
		int ch1, ch2, ch3, ch4;
		int intBits;
		while (count < totalBytes) {
			count += BYTES_IN_INT;
			ch1 = byteData[bytepos] & 0xFF;
			ch2 = byteData[bytepos + 1] & 0xFF;
			ch3 = byteData[bytepos + 2] & 0xFF;
			ch4 = byteData[bytepos + 3] & 0xFF;
			intBits = ((ch1 << 24)
					+ (ch2 << 16)
					+ (ch3 << 8)
					+ (ch4 << 0));
			bytepos += 4;
			intData2D[i][j] = intBits;
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertByteToInt2D2 */

	/**
	 * Convert short array of order 2 to byte array.
	 */
	public static void convertShort2DToByte2(short[][] shortData2D, byte[] byteData, int i_start, int j_start, 
			int byteOffset, int numShorts) {
		/* Convert short to byte */
		int bytepos = byteOffset;
		// numShorts is an element count, and totalBytes is 2 times it.
		int totalBytes = numShorts * BYTES_IN_SHORT;
		short shortBits;
		int count = 0;
		int i = i_start;
		int j = j_start;
		int numCols = shortData2D[0].length;
		while (count < totalBytes) {
			// The byte writes below keep only bits 8 to 15 and bits 0 to 7, so the sign extension
			// from >>> on a short does not reach the output.
			shortBits = shortData2D[i][j];
			byteData[bytepos++] = (byte) (shortBits >>> 8);
			byteData[bytepos++] = (byte) (shortBits);
			count += BYTES_IN_SHORT;
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertShort2DToByte2 */

	/**
	 * Convert byte array to short data of order 2.
	 */
	public static void convertByteToShort2D2(byte[] byteData, short[][] shortData2D, int byteOffset, int i_start, 
			int j_start, int numBytes) {
		/* Convert byte to short */
		int count = 0;
		int totalBytes = numBytes;
		int i = i_start;
		int j = j_start;
		int numCols = shortData2D[0].length;
		int bytepos = byteOffset;
		int ch1, ch2;
		short shortBits;
		while (count < totalBytes) {
			count += BYTES_IN_SHORT;
			ch1 = byteData[bytepos] & 0xFF;
			ch2 = byteData[bytepos + 1] & 0xFF;
			shortBits = (short) ((ch1 << 8)
					+ (ch2 << 0));
			bytepos += 2;
			shortData2D[i][j] = shortBits;
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertByteToShort2D2 */

	/**
	 * Convert char array of order 2 to byte array.
	 */
	public static void convertChar2DToByte2(char[][] charData2D, byte[] byteData, int i_start, int j_start, 
			int byteOffset, int numChars) {
		/* Convert char to byte */
		int bytepos = byteOffset;
		// numChars is an element count, and totalBytes is 2 times it.
		int totalBytes = numChars * BYTES_IN_CHAR;
		char charBits;
		int count = 0;
		int i = i_start;
		int j = j_start;
		int numCols = charData2D[0].length;
		while (count < totalBytes) {
			charBits = charData2D[i][j];
			byteData[bytepos++] = (byte) (charBits >>> 8);
			byteData[bytepos++] = (byte) (charBits);
			count += BYTES_IN_CHAR;
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertChar2DToByte2 */

	/**
	 * Convert byte array to char data of order2.
	 */
	public static void convertByteToChar2D2(byte[] byteData, char[][] charData2D, int byteOffset, int i_start, 
			int j_start, int numBytes) {
		/* Convert byte to char */
		int count = 0;
		int totalBytes = numBytes;
		int i = i_start;
		int j = j_start;
		int numCols = charData2D[0].length;
		int bytepos = byteOffset;
		int ch1, ch2;
		char charBits;
		while (count < totalBytes) {
			count += BYTES_IN_CHAR;
			ch1 = byteData[bytepos] & 0xFF;
			ch2 = byteData[bytepos + 1] & 0xFF;
			charBits = (char) ((ch1 << 8)
					+ (ch2 << 0));
			bytepos += 2;
			charData2D[i][j] = charBits;
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertByteToChar2D2 */
	
	/**
	 * Convert byte array of order 2 to byte array of order 1.
	 */
	public static void convertByte2DToByte2(byte[][] byteData2D, byte[] byteData, int i_start, int j_start, 
			int byteOffset, int numBytes) {
		/* Convert byte to byte1 */
		int bytepos = byteOffset;
		// Each element is one byte, so numBytes is both the byte count and the element count.
		int totalBytes = numBytes;
		int count = 0;
		int i = i_start;
		int j = j_start;
		int numCols = byteData2D[0].length;
		while (count < totalBytes) {
			byteData[bytepos++] = byteData2D[i][j];
			count += 1;
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertByte2DToByte2 */

	/**
	 * Convert byte array of order 1 to byte array of order 2.
	 */
	public static void convertByteToByte2D2(byte[] byteData, byte[][] byteData2D, int byteOffset, int i_start, 
			int j_start, int numBytes) {
		/* Convert byte to byte2 */
		int count = 0;
		int totalBytes = numBytes;
		int i = i_start;
		int j = j_start;
		int numCols = byteData2D[0].length;
		int bytepos = byteOffset;
		while (count < totalBytes) {
			count += 1;
			byteData2D[i][j] = byteData[bytepos++];
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertByteToByte2D2 */

	/**
	 * Convert boolean array of order 2 to byte array.
	 */
	public static void convertBoolean2DToByte2(boolean[][] booleanData2D, byte[] byteData, int i_start, 
			int j_start, int byteOffset, int numBooleans) {
		/* Convert boolean to byte */
		int bytepos = byteOffset;
		// Each boolean takes one byte, written as 1 or 0, so totalBytes equals numBooleans.
		int totalBytes = numBooleans;
		int count = 0;
		int i = i_start;
		int j = j_start;
		int numCols = booleanData2D[0].length;
		while (count < totalBytes) {
			if (booleanData2D[i][j]) {
				byteData[bytepos++] = 1;
			} else {
				byteData[bytepos++] = 0;
			}
			count += 1;
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertBoolean2DToByte2 */

	/**
	 * Convert byte data to boolean data of order 2.
	 */
	public static void convertByteToBoolean2D2(byte[] byteData, boolean[][] booleanData2D, int byteOffset, 
			int i_start, int j_start, int numBytes) {
		int count = 0;
		int totalBytes = numBytes;
		int i = i_start;
		int j = j_start;
		int numCols = booleanData2D[0].length;
		int bytepos = byteOffset;
		while (count < totalBytes) {
			count += 1;
			// Any nonzero byte becomes true. The matching writer produces only 0 and 1.
			booleanData2D[i][j] = (byteData[bytepos++] != 0);
			if (++j >= numCols && count < totalBytes) {
				/* i start a new row */
				j = 0;
				i++;
			}
		}
	} /* end of convertByteToBoolean2D2 */
}
