package dogma.djm.resource;

import java.io.IOException;

/**
 * Runs a command and echoes its output and error streams. The constructor returns at once.
 */
class Runner {
	Runner(String[] command) {
		try {
			Process proc = Runtime.getRuntime().exec(command);
			proc.getOutputStream().close();
			new InputStreamSink(proc.getInputStream());
			new InputStreamSink(proc.getErrorStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
