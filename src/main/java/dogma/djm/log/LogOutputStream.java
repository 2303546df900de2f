/*
 * Log stream that writes each line plus a newline, then flushes so the line reaches the underlying
 * stream at once.
 */
package dogma.djm.log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogOutputStream extends DataOutputStream {

	public LogOutputStream(OutputStream out) {
		super(out);
	}
	
	public void writeLine(String line) throws IOException {
		// writeBytes keeps only the low eight bits of each char.
		writeBytes(line);
		writeBytes("\n");
		
		// flush after every line
		flush();
		
	}

}
