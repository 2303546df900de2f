/*
 * Static native conversions between float and byte arrays; the ConvertArray native library is
 * loaded when the class initializes, before any call.
 */
package gmj.util;

public class ConvertArray {
    static {
        System.loadLibrary("ConvertArray"); 
    }
    public final static native void convertFloatToByte(float[] src, byte[] dst);
    public final static native void convertFloatToByte2(float[] src, byte[] dst, int size, int offset, int count);
    public final static native void convertByteToFloat(byte[] src, float[] dst);
    public final static native void convertByteToFloat2(byte[] src, float[] dst, int size, int offset, int count);
}
