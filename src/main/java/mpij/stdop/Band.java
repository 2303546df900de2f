/*
 * Bitwise AND reduction: for each i from 0 to len-1, the integer apply2 methods store array[off+i]
 * & array2[off2+i] into array2[off2+i], so the second array ends up holding the combined result.
 * The long, int, short, char and byte variants do this, and the double, float and boolean variants
 * throw MPIException.
 */
package mpij.stdop;

import mpij.MPIException;
import mpij.Op;

public class Band extends Op {
	static {
		// A static initializer can only assign a static field, so commutative is a single value
		// shared through Op, and it is set when Band is initialized.
		commutative = true;
	}
	
	public void apply2Double(double array[], int off, double array2[],
			int off2, int len) throws MPIException {

		throw new MPIException("Band does not support double");
	}

	public void apply2Float(float array[], int off, float array2[], int off2,
			int len) throws MPIException {

		throw new MPIException("Band does not support float");
	}

	public void apply2Long(long array[], int off, long array2[], int off2,
			int len) {
		for (int i = 0; i < len; i++)
			array2[off2 + i] = (array[off + i] & array2[off2 + i]);
	}

	public void apply2Int(int array[], int off, int array2[], int off2, int len) {
		for (int i = 0; i < len; i++)
			array2[off2 + i] = (array[off + i] & array2[off2 + i]);
	}
	
	
	public void apply2Short(short array[], int off, short array2[], int off2,
		int len) {
	// The & is computed on int-promoted values, so the short cast is needed; for example 0x0F &
	// 0x3C stores 0x0C.
	for (int i = 0; i < len; i++)
		array2[off2 + i] = (short) (array[off + i] & array2[off2 + i]);
}

	public void apply2Char(char array[], int off, char array2[], int off2,
		int len) {
		for (int i = 0; i < len; i++)
			array2[off2 + i] = (char)(array[off + i] & array2[off2 + i]);
}

	public void apply2Byte(byte array[], int off, byte array2[], int off2,
		int len) {
		for (int i = 0; i < len; i++)
			array2[off2 + i] = (byte)(array[off + i] & array2[off2 + i]);
}
	
	public void apply2Boolean(boolean array[], int off, boolean array2[],
			int off2, int len) throws MPIException {

		throw new MPIException("Band does not support boolean");
	}
}
