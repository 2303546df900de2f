/*
 * Reduction operations work on pairs of buffers: apply walks both in step and hands each stretch
 * to one of eight typed apply2 methods, which a subclass implements to combine the items into the
 * second buffer. The method is chosen by which Datatype constant type is. Two-dimensional buffers
 * are cut into runs that stay inside one row of each buffer, so the typed methods only ever see
 * one-dimensional arrays. A buffer whose array type differs from its datatype, or a datatype with
 * no apply2 method, ends in MPIException.
 */
package mpij;

import java.lang.reflect.Array;

/**
 * A reduction operation. apply2X combines len items of array into array2.
 */
public abstract class Op {
    /** Set by each predefined operation when its class is loaded; reduce reads it. */
    protected static boolean commutative;

    /**
     * Combines count items of buf from off into buf2 from off2. Two-dimensional buffers are taken
     * row by row, each row as long as row 0.
     */
    public void apply(Object buf, int off, Object buf2, int off2, int count, Datatype type)
            throws MPIException {
        if (buf instanceof Object[]) {
            Object[] rows = (Object[]) buf, rows2 = (Object[]) buf2;
            int n = Array.getLength(rows[0]), n2 = Array.getLength(rows2[0]);
            while (count > 0) {
                // Each run stops at whichever row end comes first in the two buffers. Take rows of
                // 4 and 3, off 6, off2 1 and count 5: len is min(5, 4-2, 3-1) = 2, so rows[1] from
                // 2 goes into rows2[0] from 1. Then off 8, off2 3 and count 3 give len min(3, 4,
                // 3) = 3, so rows[2] from 0 goes into rows2[1] from 0, and count reaches 0.
                int len = Math.min(count, Math.min(n - off % n, n2 - off2 % n2));
                // The rows are one-dimensional arrays, so this recursive call goes on to the typed
                // dispatch below.
                apply(rows[off / n], off % n, rows2[off2 / n2], off2 % n2, len, type);
                off += len;
                off2 += len;
                count -= len;
            }
            return;
        }
        try {
            if (type == Datatype.DOUBLE)
                apply2Double((double[]) buf, off, (double[]) buf2, off2, count);
            else if (type == Datatype.FLOAT)
                apply2Float((float[]) buf, off, (float[]) buf2, off2, count);
            else if (type == Datatype.LONG)
                apply2Long((long[]) buf, off, (long[]) buf2, off2, count);
            else if (type == Datatype.INT)
                apply2Int((int[]) buf, off, (int[]) buf2, off2, count);
            else if (type == Datatype.SHORT)
                apply2Short((short[]) buf, off, (short[]) buf2, off2, count);
            else if (type == Datatype.CHAR)
                apply2Char((char[]) buf, off, (char[]) buf2, off2, count);
            else if (type == Datatype.BYTE)
                apply2Byte((byte[]) buf, off, (byte[]) buf2, off2, count);
            else if (type == Datatype.BOOLEAN)
                apply2Boolean((boolean[]) buf, off, (boolean[]) buf2, off2, count);
            else
                throw new MPIException("No operation on this datatype");
        } catch (ClassCastException e) {
            throw new MPIException("Buffer does not match its datatype: " + e.getMessage());
        }
    }

    public abstract void apply2Double(double[] array, int off, double[] array2, int off2, int len)
            throws MPIException;

    public abstract void apply2Float(float[] array, int off, float[] array2, int off2, int len)
            throws MPIException;

    public abstract void apply2Long(long[] array, int off, long[] array2, int off2, int len)
            throws MPIException;

    public abstract void apply2Int(int[] array, int off, int[] array2, int off2, int len)
            throws MPIException;

    public abstract void apply2Short(short[] array, int off, short[] array2, int off2, int len)
            throws MPIException;

    public abstract void apply2Char(char[] array, int off, char[] array2, int off2, int len)
            throws MPIException;

    public abstract void apply2Byte(byte[] array, int off, byte[] array2, int off2, int len)
            throws MPIException;

    public abstract void apply2Boolean(boolean[] array, int off, boolean[] array2, int off2,
            int len) throws MPIException;
}
