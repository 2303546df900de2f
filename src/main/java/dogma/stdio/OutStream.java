package dogma.stdio;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

/**
 * Remote output via network to current controller or local disk.
 * Output can bypass to the original stream, be kept in a fixed-size memory
 * buffer, be sent over a network connection, or be written to a log file.
 * <p>
 *
 * Writes and changes of the output mode are synchronized, so a change never meets a write.
 * <p>
 *
 * Changing the output mode is a fairly expensive operation and not to be done very often!!!!!
 * <p>
 */

public class OutStream extends OutputStream {

    /**
     * Mode values index remoteOutputModeText. OM_MAX is the highest valid mode.
     */
    public static final int OM_BYPASS = 0;
    public static final int OM_MEMORY = 1;
    public static final int OM_NETWORK = 2;
    public static final int OM_FILE = 3;
    public static final int OM_MAX = 3;
    public static final String[] remoteOutputModeText={"Bypass","Memory","Network","File"};

    private static final boolean verbose = true;
    private static final boolean verboseSetOutputMode = true;

    private OutputStream oldOutputStream;
    private int outputMode;

    // Other data necessary to recreate streams if needed
    private String fileName;
    private FileOutputStream outputFile;
    private int bufferSize = 4096;
    private int netBufferSize = 4096;

    private OutputStream outputStream;
    private FixedBufferOutputStream bufferOutputStream;
    private String destHostName;
    private int destHostPort;
    private Socket netConnectionSocket;
    private DataOutputStream netConnectionStream;
    private String myHostName;

    private Socket blockOutputSocket;
    private DataOutputStream blockOutputStream;

    /**
     * Sends the memory buffer or the log file to the destination as a single sized block. Other
     * modes only print a notice. Any exception drops the block socket references.
     */
    public void updateDisplay() {
	try {
	    byte[] outBuf;
	    int outSize;

	    switch(outputMode) {
	    case OM_MEMORY:
		byte[] buffer = bufferOutputStream.getBuffer();
		int loc       = bufferOutputStream.getLoc();
		
		// Unroll the ring buffer so the oldest data comes first
		if(bufferOutputStream.getHasWrapped()) {
		    // Unrolls the ring buffer. With size 4 and loc 1, the output order is buffer[1], [2],
		    // [3], [0].
		    outBuf  = new byte[buffer.length];
		    outSize = buffer.length;
		    int v_idx = loc;
		    for(int i = 0;i < buffer.length; i++) {
			outBuf[i] = buffer[v_idx++];
			if(v_idx >= buffer.length) v_idx = 0;
		    }
		}
		else {
		    outBuf = buffer;
		    outSize = loc;
		}

		beginBlockOutput(outSize);
		blockOutput(outBuf, 0, outSize);
		endBlockOutput();
		break;

	    case OM_FILE:
		byte[] buf = new byte[netBufferSize];
		
		RandomAccessFile nFile = new RandomAccessFile(fileName, "r");
		long filesize = nFile.length();
		
		long total = 0;
		
		beginBlockOutput(filesize);
		while(total < filesize) {
		    int amountRead = nFile.read(buf);
		    blockOutput(buf, 0, amountRead);
		    total+=amountRead;
		}
		nFile.close();
		endBlockOutput();
		break;

	    default:
		System.out.println("OutStream.updateDisplay()");
		if(outputMode <= OutStream.OM_MAX) {
		    System.out.println("called w/ mode not requiring call");
		} else {
		    System.out.println("called with unknown mode");
		}
		break;
	    }
	} catch (Exception ex) {
		blockOutputStream = null;
		blockOutputSocket = null;
	}
    }

    public void setOutputMode(int newOutputMode) {

	System.out.println("setOutputMode old " + outputMode + " new " + newOutputMode);

	// Resources of the old mode are released before the new mode's resources are opened. The
	// line above is printed before the lock is taken: it is written through this stream.
	synchronized (this) {
	if ( newOutputMode == outputMode ) {
	    return;
	}

	switch (outputMode) {
	case OM_MEMORY:
	    ensureBufferDiscarded();
	    break;
	case OM_NETWORK:
	    ensureNetConnectionClosed();
	    break;
	case OM_FILE:
	    ensureOutputFileClosed();
	    break;
	}
	outputMode = newOutputMode;
	switch (outputMode) {
	case OM_BYPASS:
	    outputStream = oldOutputStream;
	    break;

	case OM_MEMORY:
	    allocateBuffer();
	    outputStream = bufferOutputStream;
	    break;

	case OM_NETWORK:
	    openNetConnection();
	    // a failed open leaves the memory buffer that handleIOError set
	    if (netConnectionStream != null) outputStream = netConnectionStream;
	    break;
  
	case OM_FILE:
	    openOutputFile();
	    if (outputFile != null) outputStream = outputFile;
	    break;

	}
	}
    } // setOutputMode

    public void setMyHostName(String newHostname) {
	myHostName = newHostname;
    } // setMyHostName

    public synchronized void setFileName(String newFileName) {
	if(newFileName != null) ensureOutputFileClosed();
	// The path is relative to the log directory. If file mode is active, the file is reopened
	// under the new name, and FileOutputStream truncates it; writes go on into it.
	fileName = "log" + File.separator + newFileName;
	if(outputMode == OM_FILE) {
	    openOutputFile();
	    if (outputFile != null) outputStream = outputFile;
	}
    } // setFileName

    public void setBufferSize(int newBufferSize) {
	// The new size takes effect only the next time a buffer is allocated.
	bufferSize = newBufferSize;
    } // setBufferSize

    public int getOutputMode() {
	return outputMode;
    } // getOutputMode

    public void setDest(String newDestHostName, int newDestPort) {
	// The first call never changes mode. Changing an existing destination falls back to bypass,
	// which closes connections to the old one.
	if(destHostName != null) {
	    if(!(destHostName.equals(newDestHostName) && destHostPort == newDestPort)) {
		// dest changed, kill old ones if they exist.
		setOutputMode(OM_BYPASS);
	    }
	}
	destHostName = newDestHostName;
	destHostPort = newDestPort;
    } // setDest

    /**
     * On failure of a non-bypass stream, the data is dropped and output silently reverts to
     * bypass. Only failures of the bypass stream propagate.
     */
    public synchronized void write(int b) throws IOException {
	try {
	    outputStream.write(b);
	} catch (IOException e) {
	    if (outputStream == oldOutputStream) throw e;
	    resortToBypass();
	} catch (RuntimeException e) {
	    if (outputStream == oldOutputStream) throw e;
	    resortToBypass();
	}
    } // write

    public synchronized void write(byte[] b) throws IOException {
	try {
	    outputStream.write(b);
	} catch (IOException e) {
	    if (outputStream == oldOutputStream) throw e;
	    resortToBypass();
	} catch (RuntimeException e) {
	    if (outputStream == oldOutputStream) throw e;
	    resortToBypass();
	}
    } // write

    public synchronized void write(byte[] b, int off, int len) throws IOException {
	try {
	    outputStream.write(b, off, len);
	} catch (IOException e) {
	    if (outputStream == oldOutputStream) throw e;
	    resortToBypass();
	} catch (RuntimeException e) {
	    if (outputStream == oldOutputStream) throw e;
	    resortToBypass();
	}
    } // write

    public synchronized void flush() throws IOException {
	try {
	    outputStream.flush();
	} catch (IOException e) {
	    if (outputStream == oldOutputStream) throw e;
	    resortToBypass();
	} catch (RuntimeException e) {
	    if (outputStream == oldOutputStream) throw e;
	    resortToBypass();
	}
    } // flush

    // Double catching is necessary due to Netstream vs FileStream
    public synchronized void close() throws IOException {
	try {
	    outputStream.close();
	} catch (IOException e) {
	    if (outputStream == oldOutputStream) throw e;
	    resortToBypass();
	} catch (RuntimeException e) {
	    if (outputStream == oldOutputStream) throw e;
	    resortToBypass();
	}
    } // close

    /**
     * Opens a new connection per call with header type 2 and size 0, followed by one mode byte, and
     * waits for the answer. On failure, output is redirected to a fresh memory buffer.
     */
    public void setDisplayMode(int mode) {
	try {
	    Socket socket = new Socket(destHostName, destHostPort);
	    DataOutputStream dos = new DataOutputStream(
			                 socket.getOutputStream());
	    dos.writeByte(2);

	    byte[] hostNameBytes = myHostName.getBytes();
	    dos.writeInt(hostNameBytes.length);
	    dos.writeLong(0);
	    dos.write(hostNameBytes);

	    dos.writeByte(mode);
	    // The displayer answers once it has stored the mode, so what is written after this call
	    // shows in the new display.
	    socket.getInputStream().read();
	    socket.close();
	} catch (Exception e) {
	    handleIOError();
	} // catch
    }

    /**
     * Header layout: type byte (0 = block here), int name length, long payload size, name bytes.
     * The payload follows.
     */
    private void beginBlockOutput(long size) throws Exception {
	blockOutputStream = null;
	blockOutputSocket = null;
	blockOutputSocket = new Socket(destHostName, destHostPort);
	blockOutputStream = new DataOutputStream(blockOutputSocket.getOutputStream());
	blockOutputStream.writeByte(0);
			     
	// getBytes uses the default charset, and the written length counts bytes, not characters.
	// myHostName must be set beforehand.
	byte[] hostNameBytes = myHostName.getBytes();
	blockOutputStream.writeInt(hostNameBytes.length);
	blockOutputStream.writeLong(size);
	blockOutputStream.write(hostNameBytes);
    }

    private void blockOutput(byte[] buf, int offset, int len) throws IOException {
	blockOutputStream.write(buf, offset, len);
    }

    private void endBlockOutput() throws Exception {
	
	blockOutputStream.close();
	blockOutputStream = null;
	blockOutputSocket.close();
	blockOutputSocket = null;
    } // endBlockOutput

    private void openNetConnection() {
	try {
	    netConnectionSocket = new Socket(destHostName, destHostPort);
	    netConnectionStream = new DataOutputStream(
			                 netConnectionSocket.getOutputStream());
	    // Type 1 with size 0, because the stream has no fixed length.
	    netConnectionStream.writeByte(1);

	    byte[] hostNameBytes = myHostName.getBytes();
	    netConnectionStream.writeInt(hostNameBytes.length);
	    netConnectionStream.writeLong(0);
	    netConnectionStream.write(hostNameBytes);
	} catch (Exception e) {
	    handleIOError();
	} // catch
    } // openNetConnection

    private void ensureNetConnectionClosed() {
	try {
		if(netConnectionStream != null) {
			netConnectionStream.close();
			// Cleared so later writes hit a null stream, throw, and fail over to bypass instead of
			// writing to a closed stream.
			if (outputStream == netConnectionStream) outputStream = null;
		}
		if(netConnectionSocket != null) {
		    netConnectionSocket.close();
		}
	}
	catch (Exception e) {}
	// References are cleared even if closing fails.
	netConnectionSocket = null;
	netConnectionStream = null;
    } // ensureNetConnectionClosed
  
  private void ensureOutputFileClosed() {
    if(outputFile != null) {
	try {
	    outputFile.close();
	}
	catch(IOException e) {}
	if (outputStream == outputFile) outputStream = null;
	outputFile = null;
    }
  } // ensureOutputFileClosed

  private void openOutputFile() {
    ensureLogDirExists();
    try {
      // An existing file of this name is truncated.
      outputFile = new FileOutputStream(fileName);
    }
    catch(IOException e) {
      handleIOError();
    }
  } // openOutputFile

    private void ensureLogDirExists() {
	// Relative to the working directory, one level only. If "log" is a plain file, the open fails
	// and output moves to a memory buffer.
	File logDir = new File("log");
	if(!logDir.exists()) {
	    // create non-existant output directory
	    logDir.mkdir();
	}
	else if(!logDir.isDirectory()) {
	    // exists but isn't a directory
	}
    } // ensureLogDirExists

  private void ensureBufferDiscarded() {
    if(bufferOutputStream != null) {
	try {
	    bufferOutputStream.close();
	}
	catch(IOException e) {}
	if (outputStream == bufferOutputStream) outputStream = null;
	bufferOutputStream = null;
    }
  } // ensureBufferDiscarded

  private void allocateBuffer() {
    bufferOutputStream = new FixedBufferOutputStream(bufferSize);
  } // allocateBuffer

  /**
   * Falls back to a new memory buffer. outputMode is left as it was.
   */
  private void handleIOError() {
    ensureOutputFileClosed();
    ensureNetConnectionClosed();
    
    allocateBuffer();
    outputStream = bufferOutputStream;
  }

    private void resortToBypass() {
	// It's pretty bad if we're here, but we can't throw an exception because
	// part of the function of this class is to replace old System.out.
	outputStream = oldOutputStream;
	ensureOutputFileClosed();
	ensureNetConnectionClosed();
	ensureBufferDiscarded();
	outputMode = OM_BYPASS;
    } // resortToBypass

  public OutStream(OutputStream newOldOutputStream) {
    oldOutputStream = newOldOutputStream;
    // The stream starts in bypass mode, since outputMode defaults to OM_BYPASS.
    outputStream = newOldOutputStream;
  } // OutStream
} // class
