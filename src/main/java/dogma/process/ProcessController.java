package dogma.process;

import java.io.IOException;
import java.util.Vector;

/**
 * A container for creating Java Processes and destroying them on demand.
 * <p>
 *
 * Once stopAllProcesses() has been called, no more processes are started.
 * stopAllProcesses() should be a VERY rarely called.
 */

public class ProcessController
{
	Vector pList = new Vector();
	private boolean creationAllowed = true;

	/**
	 * Execute a Process. In case it is later needed, the Vector
	 * of all Processes called with this method is kept internal.
	 * @param command See <code>Runtime.exec()</code>.
	 * @return See <code>Runtime.exec()</code>, or null once process
	 * creation has been stopped.
	 */
	public Process execProcess(String command) throws IOException {

		// Once stopAllProcesses has run, nothing is started and null is returned. Callers must
		// handle null.
		if(creationAllowed) {
			Process p = Runtime.getRuntime().exec(command);
			pList.addElement(p);
			return p;
		}
		else {
			return(null);
		}
	} // execProcess

	/**
	 * Destroys every Process started with execProcess(), calling destroy
	 * several times on each, and prevents any further process creation.
	 * <p>
	 *
	 * WARNING should only be called rarely, possibly only when 
	 System.exit() is about to be called
	 */
	public void stopAllProcesses() {

	    creationAllowed = false;
	    // Processes are always taken from the front and removed only after all destroy attempts.
	    while(pList.size() > 0) {
		try {
		    Process tmpP = ((Process)pList.elementAt(0));
		    // At 4 attempts with a 300 ms pause each, every process takes about 1.2 s, so ten take
		    // about 12 s.
		    for(int i=0; i<4; i++) {
			try {
			    System.out.println("stopping: " + tmpP);
			    tmpP.destroy();
			    try { 
				Thread.sleep(300);
			    } 
			    catch (InterruptedException e) {
				// We're shutting down. Who cares if we are sluggish.
			    }
			}
			catch (Exception e) { 
			    System.out.println("???");
			    e.printStackTrace();
			}
		    }
		    pList.removeElementAt(0);
		}
		catch (RuntimeException e) {
		    e.printStackTrace();
		}
	    }
	} // stopAllProcesses
}
