/*
 * Product reduction: each numeric apply2 method multiplies array2[off2+i] in place by array[off+i]
 * for i from 0 to len-1. The boolean variant throws MPIException.
 */
package mpij.stdop;

import mpij.MPIException;
import mpij.Op;

public class Prod extends Op {
	static {
		// commutative is assigned in a static initializer, so it is a static value shared through
		// Op and is set when Prod is initialized.
		commutative = true;
	}
	
	public void apply2Double(double array[], int off, double array2[],
			int off2, int len) {

		for (int i = 0; i < len; i++)
			array2[off2 + i] *= array[off + i];
	}

	public void apply2Float(float array[], int off, float array2[], int off2,
			int len) {

		for (int i = 0; i < len; i++)
			array2[off2 + i] *= array[off + i];
	}
	
	public void apply2Long(long array[], int off, long array2[], int off2,
			int len) {

		for (int i = 0; i < len; i++)
			array2[off2 + i] *= array[off + i];
	}
	
	public void apply2Int(int array[], int off, int array2[], int off2, int len) {

		// An int product wraps on overflow without any error; for example Integer.MAX_VALUE times
		// 2 stores -2.
		for (int i = 0; i < len; i++)
			array2[off2 + i] *= array[off + i];
	}
	
	public void apply2Short(short array[], int off, short array2[], int off2,
		int len) {

	// A compound *= on short narrows implicitly, so 300 times 300 (90000) is stored as 24464.
	for (int i = 0; i < len; i++)
		array2[off2 + i] *= array[off + i];
}
	
	public void apply2Char(char array[], int off, char array2[], int off2,
		int len) {

	for (int i = 0; i < len; i++)
		array2[off2 + i] *= array[off + i];
}
	
	public void apply2Byte(byte array[], int off, byte array2[], int off2,
		int len) {
	for (int i = 0; i < len; i++)
		array2[off2 + i] *= array[off + i];
}
	
	public void apply2Boolean(boolean array[], int off, boolean array2[],
			int off2, int len) throws MPIException {
	
		throw new MPIException("Prod does not support boolean");
	}
}
