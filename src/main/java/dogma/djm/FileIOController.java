package dogma.djm;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

//
//Accepts connections on an ephemeral port and hands each one to a
//FileWriter that stores the streamed file.
//
class FileIOController implements Runnable {
    private ServerSocket serverSocket;
    private Thread myThread;
    private boolean running;


    public void run() {
	Socket sock;

	while (running) {
	    try {
		sock = serverSocket.accept();
		new FileWriter(sock);
	    } catch (IOException er) { er.printStackTrace(); }
	}

    }

    int getServerSocketPort() {
	return serverSocket.getLocalPort();
    }

    FileIOController() {
	try {
	    serverSocket = new ServerSocket(0);
	    running = true;
	    myThread = new Thread(this);
	    myThread.start();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }
}
