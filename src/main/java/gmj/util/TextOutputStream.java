/*
 * Output stream that echoes each byte to standard output as a character unless the shared silent
 * flag is set.
 */
package gmj.util;

import java.io.IOException;
import java.io.OutputStream;

public class TextOutputStream extends OutputStream {
    public static boolean silent = false;

    public void write(int b) throws IOException {
        if (!silent) {
            System.out.print((char)b);
        }
    }
}
