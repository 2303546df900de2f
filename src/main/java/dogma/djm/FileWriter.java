/*
 * Each accepted socket, handed over by FileIOController, gets its own thread that reads a
 * zero-terminated name and then copies every remaining byte into a file under the io directory.
 */
package dogma.djm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

class FileWriter implements Runnable {
    private Socket socket;
    private Thread myThread;

    public void run() {
	File localFile;
	BufferedInputStream is = null;
	BufferedOutputStream os = null;
	int i;

	try {
	    StringBuffer fileName = new StringBuffer();
	    fileName.append("io/");

	    is = new BufferedInputStream(socket.getInputStream());

	    //First, read the zero-terminated file name..
	    do {
		i = is.read();
		// A zero byte or end of stream ends the name and is never appended, so the bytes 'a', 0
		// give the path io/a.
		if (i > 0)
		    fileName.append((char)i);
	    } while (i>0);

	    //Open the file
	    localFile = new File(fileName.toString());
	    //Only files inside the io directory may be written
	    File ioDir = new File("io").getCanonicalFile();
	    ioDir.mkdirs();
	    // Canonical paths resolve ".." segments, so a sent name such as ../x becomes io/../x,
	    // resolves outside io and is refused before any file is opened.
	    if (!localFile.getCanonicalPath().startsWith(ioDir.getPath() + File.separator))
		throw new IOException("Illegal file name: " + fileName);
	    if (localFile.exists())
		localFile.delete();
	    os = new BufferedOutputStream(new FileOutputStream(localFile));

	    //Stream to it
	    do {
		// The file has no length prefix; copying stops only at end of stream.
		i = is.read();
		if (i >= 0) 
		    os.write(i);
	    } while (i >= 0);

	} catch (IOException er) { er.printStackTrace(); }

	// Each close sits in its own try, so a failure in one still lets the socket and the other
	// stream be closed, even after an earlier IOException.
	if (is != null) { try { is.close(); } catch (IOException er) { er.printStackTrace(); } }
	try { socket.close(); } catch (IOException er) { er.printStackTrace(); }
	if (os != null) { try { os.close(); } catch (IOException er) { er.printStackTrace(); } }

    }

    FileWriter(Socket s) {
	socket = s;	
	myThread = new Thread(this);
	myThread.start();
    }

}
