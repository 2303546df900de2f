/*
 * Logical AND reduction over boolean arrays: for each i from 0 to len-1, apply2Boolean stores
 * array[off+i] && array2[off2+i] into array2[off2+i]. Each numeric apply2 variant throws
 * MPIException instead, so boolean data is the only kind this operation can reduce.
 */
package mpij.stdop;

import mpij.MPIException;
import mpij.Op;

public class Land extends Op {
	static {
		// commutative is assigned in a static initializer, so it is a static value shared through
		// Op and is set when Land is initialized.
		commutative = true;
	}
	
	public void apply2Double(double array[], int off, double array2[],
			int off2, int len) throws MPIException {

		throw new MPIException("Land does not support numeric types");
	}

	public void apply2Float(float array[], int off, float array2[], int off2,
			int len) throws MPIException {

		throw new MPIException("Land does not support numeric types");
	}

	public void apply2Long(long array[], int off, long array2[], int off2, int len) throws MPIException {

		throw new MPIException("Land does not support numeric types");
	}

	public void apply2Int(int array[], int off, int array2[], int off2, int len) throws MPIException {

		throw new MPIException("Land does not support numeric types");
	}
	
	public void apply2Short(short array[], int off, short array2[], int off2,
		int len) throws MPIException {

	throw new MPIException("Land does not support numeric types");
}
	
	public void apply2Char(char array[], int off, char array2[], int off2,
		int len) throws MPIException {

	throw new MPIException("Land does not support numeric types");
}

	public void apply2Byte(byte array[], int off, byte array2[], int off2,
		int len) throws MPIException {

	throw new MPIException("Land does not support numeric types");
}
	
	public void apply2Boolean(boolean array[], int off, boolean array2[],
			int off2, int len) {

		// When len is 0 or less, nothing is written; for example true with false stores false.
		for (int i = 0; i < len; i++)
			array2[off2 + i] = (array[off + i] && array2[off2 + i]);
	}
}
