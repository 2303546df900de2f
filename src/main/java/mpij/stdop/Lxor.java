/*
 * Logical XOR reduction over boolean arrays: apply2Boolean combines each element of the first
 * slice with the matching element of the second and overwrites array2 with the result. Each
 * numeric apply2 variant throws MPIException instead, so boolean data is the only kind this
 * operation can reduce.
 */
package mpij.stdop;

import mpij.MPIException;
import mpij.Op;

public class Lxor extends Op {
	static {
		// commutative is assigned in a static initializer, so it is a static value shared through
		// Op and is set when Lxor is initialized.
		commutative = true;
	}
	
	public void apply2Double(double array[], int off, double array2[],
			int off2, int len) throws MPIException {

		throw new MPIException("Lxor does not support numeric types");
	}
	
	public void apply2Float(float array[], int off, float array2[], int off2,
			int len) throws MPIException {

		throw new MPIException("Lxor does not support numeric types");
	}
	
	public void apply2Long(long array[], int off, long array2[], int off2, int len) throws MPIException {

		throw new MPIException("Lxor does not support numeric types");
	}
	
	public void apply2Int(int array[], int off, int array2[], int off2, int len) throws MPIException {

		throw new MPIException("Lxor does not support numeric types");
	}
	
	public void apply2Short(short array[], int off, short array2[], int off2,
		int len) throws MPIException {

	throw new MPIException("Lxor does not support numeric types");
}
	
	public void apply2Char(char array[], int off, char array2[], int off2,
		int len) throws MPIException {

	throw new MPIException("Lxor does not support numeric types");
}

	public void apply2Byte(byte array[], int off, byte array2[], int off2,
		int len) throws MPIException {

	throw new MPIException("Lxor does not support numeric types");
}
	
	/**
	 * Worked case: true with true gives (true) & !(true), which is false, and true with false
	 * gives (true) & !(false), which is true; when len is 0 nothing changes.
	 */
	public void apply2Boolean(boolean array[], int off, boolean array2[],
			int off2, int len) {
		// true when exactly one of the two operands is true
		for (int i = 0; i < len; i++)
			array2[off2 + i] = (array[off + i] || array2[off2 + i])
					& !(array[off + i] && array2[off2 + i]);
	}
}
