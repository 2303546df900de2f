/*
 * Server socket whose bind, accept, port query and close run in native code; the constructor
 * records the local host name and the port that bind returns.
 */
package mpij.io;

import java.net.InetAddress;

public class FastServerSocket {

	private static final int SOCK_ADDR_SIZE = 8;
	
	private int port;
	private int socket;
	private int hp;
	private int sin;
	private String localHostName = null;

	// Instance methods
	public native int bind(int port);

	public native int accept();

	public native int getPort();

	public native void close();

	public FastServerSocket(int port) {
		try {
			localHostName = InetAddress.getLocalHost().getHostName();
			// A failure in the host lookup or in bind is only printed, so port keeps its default
			// of 0.
			this.port = this.bind(port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
