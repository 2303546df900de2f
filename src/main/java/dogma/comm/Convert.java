/*
 * Loads a native marshalling library once, when the class is initialized, and declares native
 * methods that convert between byte arrays and float, double, long, int, short and char arrays,
 * including two-dimensional float and double forms passed as Object[]. No load is attempted when
 * DJMApplet reports running as an applet. The outcome is kept in convertLibLoaded, and the code
 * prints that Java marshalling will be used when it is false. Calling any native method here while
 * the library is not loaded throws UnsatisfiedLinkError, so that flag is the only shown record of
 * whether the natives can be used.
 */
package dogma.comm;

import dogma.djm.DJMApplet;

public class Convert 
{
    /**
     * Public and not final, so code outside this class can read it and also change it; it starts
     * false and becomes true only after loadLibrary returns.
     */
    public static boolean convertLibLoaded = false;
    
    static {
        System.out.println("init Convert.");
        // In the applet case the whole try block is skipped, so the flag stays false and the
        // message below is printed.
        if (!DJMApplet.runningAsApplet()) {
            try {        
                System.loadLibrary("Convert");
                System.out.println("DOGMA marshalling loaded.");
                convertLibLoaded = true;
            } catch (UnsatisfiedLinkError ule) {
                // A failed load is reported but not rethrown, so class initialization still
                // completes.
                convertLibLoaded = false;
                System.out.println("Error loading DOGMA marshalling");
            }
        }
        // This covers both the applet case and a failed load.
        if (!convertLibLoaded) System.out.println("Java marshalling will be used.");
    }
    
    /**
     * Converts a set of numbers to a byte array for marshalling in DOGMA.
     * @param numbers The set of numbers to be marshalled.
     * @param output The byte array receiving the marshalled numbers.
     */
    public static final native void convertFloatToByte(float[] numbers, byte[] output);
       
    /**
     * The second variants take explicit start offsets into each array plus a length, rather than
     * converting whole arrays.
     */
    public static final native void convertFloatToByte2(float[] input, byte[] output, 
        int in_off, int out_off, int len);
    
    public static final native void convertByteToFloat(byte[] input, float[] output);
    
    public static final native void convertByteToFloat2(byte[] input, float[] output, 
        int in_off, int out_off, int out_len);
    
    public static final native void convertFloat2DToByte2(Object[] input, byte[] output,
        int num_bytes, int fpn, int in_col_off, int out_off);
    
    public static final native void convertByteToFloat2D2(byte[] input, Object[] output,
        int num_bytes, int fpn, int out_col_off, int in_off);
    
    public static final native void convertByteToDouble2(byte[] input,
        double[] output, int in_off, int out_off, int out_len);
    
    public static final native void convertDoubleToByte2(double[] input,
        byte[] output, int in_off, int out_off, int in_len);
    
    public static final native void convertDouble2DToByte2(Object[] input,
        byte[] output, int num_bytes, int fpn, int in_col_off, int out_off);
    
    public static final native void convertByteToDouble2D2(byte[] input,
        Object[] output, int num_bytes, int fpn, int out_col_off, int in_off);
    
    public static final native void convertByteToLong2(byte[] input,
        long[] output, int in_off, int out_off, int out_len);
    
    public static final native void convertLongToByte2(long[] input,
        byte[] output, int in_off, int out_off, int in_len);

    public static final native void convertByteToInt2(byte[] input,
        int[] output, int in_off, int out_off, int out_len);
    
    public static final native void convertIntToByte2(int[] input,
        byte[] output, int in_off, int out_off, int in_len);

    public static final native void convertByteToShort2(byte[] input,
        short[] output, int in_off, int out_off, int out_len);
    
    public static final native void convertShortToByte2(short[] input,
        byte[] output, int in_off, int out_off, int in_len);

        public static final native void convertByteToChar2(byte[] input,
        char[] output, int in_off, int out_off, int out_len);
    
        public static final native void convertCharToByte2(char[] input,
        byte[] output, int in_off, int out_off, int in_len);}
