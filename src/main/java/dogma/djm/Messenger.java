package dogma.djm;

import java.util.Hashtable;
import java.util.Vector;

//Messenger delivers messages between processes.
//
//Messages are kept in per-buffer vectors keyed by a buffer name;
//recvMessage() blocks until a message with a matching id is present.
public abstract class Messenger {
    
    private static final boolean debug = false;
    private static final String nullMessage = "NULLMESSAGE"; //Sentinel standing in for a null message

    class Message {
	Object msg;
	Object id;
	Message(Object msg, Object id) { this.msg = msg; this.id = id; }
    }
    
    //Buffer name -> Vector of Message
    Hashtable bufferTable = new Hashtable();


    private synchronized void ensureBufferCreated(Object bufName) {
	if (bufferTable.get(bufName) == null)
	    bufferTable.put(bufName, new Vector());
    }

    //This is where the Messenger modules check the buffer for an id
    private Object retrieveMessageFromBuffer(Vector recvBuf, Object instId) {
	for (int i = 0; i < recvBuf.size(); i++) {
	    Message msg = (Message)recvBuf.elementAt(i);
	    if (msg.id.equals(instId)) {
		recvBuf.removeElementAt(i);
		return (msg.msg != null ? msg.msg : nullMessage);
	    }		
	}
	return null;
    }

    //addMessageToBuffer() assumes we have synchronize on the buffer
    private void addMessageToBuffer(Vector recvbuf, Object message, Object instId) {
	recvbuf.addElement(this.new Message(message, instId));
    }

    //Used to receive messages on a per-process buffer
    //Waits on buffer
    public Object recvMessage(Object bufName, Object id) {
	Object res;
	ensureBufferCreated(bufName);
	Vector recvBuf = (Vector)bufferTable.get(bufName);
	
	//Lock my ReceiveBuffer
	synchronized(recvBuf) {
	
	    //See if I have a suitable matching message
	    while ((res = retrieveMessageFromBuffer(recvBuf, id)) == null) {
		try {
		    recvBuf.wait(); //Wait on some receive on my buffer
		} catch (InterruptedException e) { }
	    }
	}
	return (res == nullMessage ? null : res);
    }

    //Used to add messages directly to a per-process buffer
    public void addMessage(Object message, Object bufName, Object instId) {	
	ensureBufferCreated(bufName);
	Vector recvBuf = (Vector) bufferTable.get(bufName);
	synchronized (recvBuf) { //Lock my ReceiveBuffer
	    addMessageToBuffer(recvBuf, message, instId); 
	    recvBuf.notifyAll();	    
	}
	
    }

    //Sent by a process to another process
    public abstract void sendMessage(Object message, Object bufName, Object instId) throws DJMException;

    void flushBuffer() {
	bufferTable.clear();
    }

    Messenger() {
    }

}
