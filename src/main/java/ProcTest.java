/*
 * Runs a command named on the command line, echoes its standard output on a second thread, then
 * destroys the process after a delay given in milliseconds. main builds an instance holding the
 * arguments and calls test. test starts the process and stores its output stream and the volatile
 * running flag in fields. It then starts a thread that calls run on the same object. run reads the
 * stream until it ends, and test clears running after destroying the process.
 */
import java.io.InputStream;

public class ProcTest implements Runnable {

	public static void main(String[] args) {
		new ProcTest(args).test();
	}

	public void test() {
		// Exactly two arguments are needed; any other count prints the usage line and returns
		// without starting anything.
		if (args.length != 2) {
           System.out.println("args: "+ 
           	"<process name>" + " <delay before destroy>");
           return;
		}

		try {
		   String processName = args[0];
		   // The delay is in milliseconds for Thread.sleep; a non-numeric value throws
		   // NumberFormatException, which the outer catch prints.
		   int delay = Integer.parseInt(args[1]);
	
		   Runtime rt = Runtime.getRuntime();
		   
		   System.out.println("calling exec...");
				
		   Process proc = rt.exec(processName);
		   
		   System.out.println("starting inputStream reader");
		   // Both fields must be set before the reader thread starts, because run reads them as
		   // soon as it begins.
		   inputStream = proc.getInputStream();
		   running = true;
		   
		   (new Thread(this)).start();
		   
		   System.out.println("delaying...");	
		   try {
			   Thread.sleep(delay);
		   } catch (InterruptedException ex) {}
	   
		   System.out.println("destroying...");
		   proc.destroy();
		   running = false;
           System.out.println("done");
		   
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	public void run() {
		try {
			while (running) {
				int byteRead;
				
				while (true) {
				   byteRead = inputStream.read();
				   // Each byte prints as its decimal value with no separator, so "A\n" shows as
				   // 6510. The end-of-stream -1 is printed too, and reading stops there.
				   System.out.print(byteRead);
				   if (byteRead < 0) {
					  running = false;
					  break;
				   }
				}
			}
			System.out.println("done running");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("out of run()");
	}
	
	ProcTest(String[] args) {
		this.args = args;
	}
	
	private InputStream inputStream;
	private volatile boolean running;
	private String[] args;
}
