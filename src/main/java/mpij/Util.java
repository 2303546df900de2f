/*
 * Converts MPIJ buffers to and from big-endian bytes, and reports their length in items. Offsets
 * and counts are given in items, except for the byte count that convertFromBytes receives. Each
 * conversion picks a JConvert routine from the Datatype constant and from the buffer's shape,
 * one-dimensional or two-dimensional. A wrong array type or an unknown datatype becomes
 * MPIException. waitOn holds the shared waiting step that Request uses to block.
 */
package mpij;

import java.lang.reflect.Array;

import dogma.comm.JConvert;

/**
 * Buffer lengths and the conversion of buffer items to and from big-endian bytes.
 */
final class Util {
    /**
     * Number of items in buf; a two-dimensional buffer has rows of the length of row 0.
     */
    static int getLength(Object buf, Datatype type) throws MPIException {
        // A buffer of 3 rows of 4 counts as 12 items. The row count times the length of row 0 is
        // taken to be the total.
        if (buf instanceof Object[])
            return ((Object[]) buf).length * Array.getLength(((Object[]) buf)[0]);
        return Array.getLength(buf);
    }

    /**
     * A new array of the bytes of count items of buf from item offset.
     */
    static byte[] convertToBytes(Object buf, int offset, int count, Datatype type)
            throws MPIException {
        // The array gets room for count items of type.size bytes each, and the overload below
        // fills it from byte 0.
        byte[] bytes = new byte[count * type.size];
        convertToBytes(buf, offset, count, type, bytes, 0);
        return bytes;
    }

    /**
     * Writes the bytes of count items of buf from item offset into bytes from index at.
     */
    static void convertToBytes(Object buf, int offset, int count, Datatype type, byte[] bytes,
            int at) throws MPIException {
        // In the one-dimensional chain, BYTE and any other datatype that matches nothing above
        // fall through to a plain byte copy. A buffer that is not a byte array then fails the cast
        // and is caught below.
        try {
            if (buf instanceof Object[]) {
                int cols = Array.getLength(((Object[]) buf)[0]);
                // The item offset is split into a row and a column. With rows of 4, offset 6 gives
                // row 1, column 2. JConvert then goes on across row ends from there.
                int i = offset / cols, j = offset % cols;
                if (type == Datatype.DOUBLE)
                    JConvert.convertDouble2DToByte2((double[][]) buf, bytes, i, j, at, count);
                else if (type == Datatype.FLOAT)
                    JConvert.convertFloat2DToByte2((float[][]) buf, bytes, i, j, at, count);
                else if (type == Datatype.LONG)
                    JConvert.convertLong2DToByte2((long[][]) buf, bytes, i, j, at, count);
                else if (type == Datatype.INT)
                    JConvert.convertInt2DToByte2((int[][]) buf, bytes, i, j, at, count);
                else if (type == Datatype.SHORT)
                    JConvert.convertShort2DToByte2((short[][]) buf, bytes, i, j, at, count);
                else if (type == Datatype.CHAR)
                    JConvert.convertChar2DToByte2((char[][]) buf, bytes, i, j, at, count);
                else if (type == Datatype.BYTE)
                    JConvert.convertByte2DToByte2((byte[][]) buf, bytes, i, j, at, count);
                else if (type == Datatype.BOOLEAN)
                    JConvert.convertBoolean2DToByte2((boolean[][]) buf, bytes, i, j, at, count);
                else
                    throw new MPIException("No conversion for this datatype");
            } else if (type == Datatype.DOUBLE)
                JConvert.convertDoubleToByte2((double[]) buf, bytes, offset, at, count);
            else if (type == Datatype.FLOAT)
                JConvert.convertFloatToByte2((float[]) buf, bytes, offset, at, count);
            else if (type == Datatype.LONG)
                JConvert.convertLongToByte2((long[]) buf, bytes, offset, at, count);
            else if (type == Datatype.INT)
                JConvert.convertIntToByte2((int[]) buf, bytes, offset, at, count);
            else if (type == Datatype.SHORT)
                JConvert.convertShortToByte2((short[]) buf, bytes, offset, at, count);
            else if (type == Datatype.CHAR)
                JConvert.convertCharToByte2((char[]) buf, bytes, offset, at, count);
            else if (type == Datatype.BOOLEAN)
                JConvert.convertBooleanToByte2((boolean[]) buf, bytes, offset, at, count);
            else
                System.arraycopy((byte[]) buf, offset, bytes, at, count);
        } catch (ClassCastException e) {
            // A cast fails when the buffer's array type differs from what its datatype needs, for
            // example an int[] sent as DOUBLE. It is reported as an MPIException, like other
            // conversion errors.
            throw new MPIException("Buffer does not match its datatype: " + e.getMessage());
        }
    }

    /**
     * Writes the items in numBytes bytes of src from srcOff into buf from item offset.
     */
    static void convertFromBytes(byte[] src, int srcOff, int numBytes, Object buf, int offset,
            Datatype type) throws MPIException {
        // numBytes counts source bytes, not items. Reading 20 bytes into an INT buffer therefore
        // fills 5 ints from item offset, and in the byte-copy branch the bytes are the items
        // themselves.
        try {
            if (buf instanceof Object[]) {
                int cols = Array.getLength(((Object[]) buf)[0]);
                int i = offset / cols, j = offset % cols;
                if (type == Datatype.DOUBLE)
                    JConvert.convertByteToDouble2D2(src, (double[][]) buf, srcOff, i, j, numBytes);
                else if (type == Datatype.FLOAT)
                    JConvert.convertByteToFloat2D2(src, (float[][]) buf, srcOff, i, j, numBytes);
                else if (type == Datatype.LONG)
                    JConvert.convertByteToLong2D2(src, (long[][]) buf, srcOff, i, j, numBytes);
                else if (type == Datatype.INT)
                    JConvert.convertByteToInt2D2(src, (int[][]) buf, srcOff, i, j, numBytes);
                else if (type == Datatype.SHORT)
                    JConvert.convertByteToShort2D2(src, (short[][]) buf, srcOff, i, j, numBytes);
                else if (type == Datatype.CHAR)
                    JConvert.convertByteToChar2D2(src, (char[][]) buf, srcOff, i, j, numBytes);
                else if (type == Datatype.BYTE)
                    JConvert.convertByteToByte2D2(src, (byte[][]) buf, srcOff, i, j, numBytes);
                else if (type == Datatype.BOOLEAN)
                    JConvert.convertByteToBoolean2D2(src, (boolean[][]) buf, srcOff, i, j,
                            numBytes);
                else
                    throw new MPIException("No conversion for this datatype");
            } else if (type == Datatype.DOUBLE)
                JConvert.convertByteToDouble2(src, (double[]) buf, srcOff, offset, numBytes);
            else if (type == Datatype.FLOAT)
                JConvert.convertByteToFloat2(src, (float[]) buf, srcOff, offset, numBytes);
            else if (type == Datatype.LONG)
                JConvert.convertByteToLong2(src, (long[]) buf, srcOff, offset, numBytes);
            else if (type == Datatype.INT)
                JConvert.convertByteToInt2(src, (int[]) buf, srcOff, offset, numBytes);
            else if (type == Datatype.SHORT)
                JConvert.convertByteToShort2(src, (short[]) buf, srcOff, offset, numBytes);
            else if (type == Datatype.CHAR)
                JConvert.convertByteToChar2(src, (char[]) buf, srcOff, offset, numBytes);
            else if (type == Datatype.BOOLEAN)
                JConvert.convertByteToBoolean2(src, (boolean[]) buf, srcOff, offset, numBytes);
            else
                System.arraycopy(src, srcOff, (byte[]) buf, offset, numBytes);
        } catch (ClassCastException e) {
            throw new MPIException("Buffer does not match its datatype: " + e.getMessage());
        }
    }

    /**
     * Waits on lock, whose monitor the caller holds; callers wait in a loop on their condition.
     */
    static void waitOn(Object lock) {
        // The monitor of lock must be held, or wait throws IllegalMonitorStateException. An
        // interrupt only ends this wait early, and the caller's loop checks its condition and
        // waits again.
        try {
            lock.wait();
        } catch (InterruptedException e) {
        }
    }
}
