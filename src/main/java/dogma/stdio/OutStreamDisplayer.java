package dogma.stdio;

import gmj.util.WinOutputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Receives the output that nodes send with OutStream and shows each node's lines on this
 * console or in a window of its own, as the node's display mode says.
 * <p>
 * Each connection starts with: byte type, int name length, long size, the node's name. Type 0
 * is followed by size bytes of stored output, type 1 by live output until the end of stream,
 * type 2 by one byte, the display mode, which is answered with one byte once stored.
 */
public class OutStreamDisplayer implements Runnable {
    public static final int DM_CONSOLE = 0;
    public static final int DM_WINDOW = 1;
    public static final String[] displayModeText = {"Console", "Window"};

    private ServerSocket serverSocket;
    // node name -> Integer display mode
    private Hashtable modes = new Hashtable();
    // node name -> WinOutputStream
    private Hashtable windows = new Hashtable();

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void run() {
        while (true) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread("OutStreamDisplayer connection") {
                    public void run() {
                        receive(socket);
                    }
                }.start();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private void receive(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int type = in.readByte();
            byte[] name = new byte[in.readInt()];
            long size = in.readLong();
            in.readFully(name);
            String host = new String(name);
            if (type == 2) {
                int mode = in.readByte();
                modes.put(host, new Integer((mode >= 0 && mode < displayModeText.length) ? mode : DM_CONSOLE));
                // the node waits for this answer before it writes in the new mode
                socket.getOutputStream().write(0);
            } else if (type == 1) {
                display(host, in);
            } else if (type == 0) {
                byte[] block = new byte[(int)size];
                in.readFully(block);
                display(host, new ByteArrayInputStream(block));
            }
        } catch (IOException e) { }
        try {
            socket.close();
        } catch (IOException e) { }
    }

    private void display(String host, InputStream in) throws IOException {
        BufferedReader lines = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = lines.readLine()) != null) {
            OutputStream window = null;
            Integer mode = (Integer)modes.get(host);
            if (mode != null && mode.intValue() == DM_WINDOW)
                window = getWindow(host);
            if (window != null) {
                byte[] bytes = (line + "\n").getBytes();
                window.write(bytes, 0, bytes.length);
            } else
                System.out.println("[" + host + "] " + line);
        }
    }

    // null when no window can be opened here
    private synchronized OutputStream getWindow(String host) {
        OutputStream window = (OutputStream)windows.get(host);
        if (window == null) {
            try {
                window = new WinOutputStream(host);
                windows.put(host, window);
            } catch (RuntimeException e) {
                modes.put(host, new Integer(DM_CONSOLE));
            }
        }
        return window;
    }

    public OutStreamDisplayer() throws IOException {
        serverSocket = new ServerSocket(0);
        Thread t = new Thread(this, "OutStreamDisplayer");
        t.setDaemon(true);
        t.start();
    }
}
