/*
 * Keeps one process-wide table of named log streams; registering a name again replaces its earlier
 * stream.
 */
package dogma.djm.log;

import java.util.Hashtable;

public class LogController {
	
	private static Hashtable outputLogs = new Hashtable();
	
	public static void createOutputLog(String name, LogOutputStream stream) {
		outputLogs.put(name, stream);
	}
	
	public static LogOutputStream getOutputLog(String name) {
		return (LogOutputStream)outputLogs.get(name);
	}

}
