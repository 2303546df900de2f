package dogma.stdio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * In memory stream that restricts output to a fixed size buffer. Wraps when full.
 * <p>
 *
 * Not flushable; once the buffer is full, the oldest data is overwritten.
 * No output can be performed after close.
 */

public class FixedBufferOutputStream extends OutputStream {

    private int bufferSize;
    private byte[] buffer;
    private int loc;
    private boolean hasWrapped;

    public void write(int b) throws IOException {
	// loc stays within 0 to bufferSize - 1 and wraps to 0 at the end. With size 4, writing 6 bytes
	// leaves loc 2, hasWrapped true, and the buffer holding bytes 5, 6, 3, 4.
	buffer[loc++] = (byte)b;
	if(loc >= bufferSize) {
	    loc = 0;
	    hasWrapped = true;
	}
    } // write

    public void write(byte[] b) throws IOException {
	for(int i = 0; i < b.length; i++) {
	    buffer[loc++] = b[i];
	    if(loc >= bufferSize) {
		loc = 0;
		hasWrapped = true;
	    }
	}
    } // write

    public void write(byte[] b, int off, int len) throws IOException {
	for(int i = 0; i < len; i++) {
	    buffer[loc++] = b[off + i];
	    if(loc >= bufferSize) {
		loc = 0;
		hasWrapped = true;
	    }
	}
    } // write

    public void flush() throws IOException {
    } // flush

    public void close() throws IOException {
	// After close, any write throws NullPointerException.
	buffer = null;
    } // close

    public int getLoc() {
	return loc;
    }

    public byte[] getBuffer() {
	// Returns the internal array itself. Only the first loc bytes are valid until it has wrapped.
	return buffer;
    }

    public boolean getHasWrapped() {
	return hasWrapped;
    }

    public FixedBufferOutputStream(int newBufferSize) {
	bufferSize = newBufferSize;
	// A size of 0 makes every write throw ArrayIndexOutOfBoundsException.
	buffer = new byte[bufferSize];
    } // constructor
} // class
