/*
 * Socket whose connect, close and byte or int sends and receives run in native code; it either
 * wraps an existing socket handle or connects to a given host and port.
 */
package mpij.io;

/**
 * A socket adapter.
 */

public class FastSocket {

    String hostName;
    int port;
    int socket;

    private final native void connect(String host, int port);

    public native void close();

    public native void sendByte(byte[] send_buf, int len, int dst);

    public native void sendInt(int[] send_buf, int len, int dst);

    public native void receiveByte(byte[] recv_buf, int len, int src);

    public native void receiveInt(int[] recv_buf, int len, int src);

    public FastSocket(int clientSocket) {
	socket = clientSocket;
    }

    public FastSocket(String hostName, int port) {
	this.hostName = hostName;
	this.port = port;
	connect(hostName, port);
    }

}
