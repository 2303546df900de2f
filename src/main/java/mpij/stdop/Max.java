/*
 * Maximum reduction: each numeric apply2 method writes the larger of array[off+i] and
 * array2[off2+i] into array2[off2+i] for i from 0 to len-1. The boolean variant throws
 * MPIException.
 */
package mpij.stdop;

import mpij.MPIException;
import mpij.Op;

public class Max extends Op {
	static {
		// commutative is assigned in a static initializer, so it is a static value shared through
		// Op and is set when Max is initialized.
		commutative = true;
	}
	
	/**
	 * Math.max on doubles returns NaN if either operand is NaN, and it ranks 0.0 above -0.0.
	 */
	public void apply2Double(double array[], int off, double array2[],
			int off2, int len) {

		for (int i = 0; i < len; i++)
			array2[off2 + i] = Math.max(array[off + i], array2[off2 + i]);
	}

	public void apply2Float(float array[], int off, float array2[], int off2,
			int len) {

		for (int i = 0; i < len; i++)
			array2[off2 + i] = Math.max(array[off + i], array2[off2 + i]);
	}

	public void apply2Long(long array[], int off, long array2[], int off2,
			int len) {
		// On a tie the strict > keeps array2's existing value, which is equal anyway.
		for (int i = 0; i < len; i++)
			array2[off2 + i] = (array[off + i] > array2[off2 + i]) ? array[off
					+ i] : array2[off2 + i];
	}

	public void apply2Int(int array[], int off, int array2[], int off2, int len) {
		for (int i = 0; i < len; i++)
			array2[off2 + i] = (array[off + i] > array2[off2 + i]) ? array[off
					+ i] : array2[off2 + i];
	}
	
	public void apply2Short(short array[], int off, short array2[], int off2,
		int len) {
	// Math.max receives the short values widened to int, and the cast back loses nothing because
	// the result is always one of the two inputs.
	for (int i = 0; i < len; i++)
		array2[off2 + i] = (short) Math.max(array[off + i], array2[off2 + i]);
}
	
	public void apply2Char(char array[], int off, char array2[], int off2,
		int len) {
	for (int i = 0; i < len; i++)
		array2[off2 + i] = (char) Math.max(array[off + i], array2[off2 + i]);
}
	
	public void apply2Byte(byte array[], int off, byte array2[], int off2,
		int len) {
	for (int i = 0; i < len; i++)
		array2[off2 + i] = (byte) Math.max(array[off + i], array2[off2 + i]);
}
	
	public void apply2Boolean(boolean array[], int off, boolean array2[],
			int off2, int len) throws MPIException {

		throw new MPIException("Max does not support boolean");
	}
}
