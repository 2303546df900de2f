/*
 * Copies an input stream to standard output one byte at a time on its own thread, which the
 * constructor starts. It prints "End of Stream" when read returns a negative value.
 */
package dogma.djm.resource;

import java.io.IOException;
import java.io.InputStream;

class InputStreamSink implements Runnable {
	private InputStream inputStream;
	private Thread myThread;
	public void run() {
		try {
			while (true) {
				int byteRead;
				if ((byteRead = inputStream.read()) < 0) {
					break;
				}
				// Each byte is cast straight to a char, so multi-byte text is not decoded.
				System.out.print((char)byteRead);
			}
			System.out.println("\nEnd of Stream");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	InputStreamSink(InputStream inputStream) {
		this.inputStream = inputStream;
		myThread = new Thread(this);
		myThread.start();
	}
}
