package dogma.djm;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;

public interface DJM {

  public void sendMessage(java.lang.Object msg, java.lang.Object bufKey, java.lang.Object id);
  //Used to place directly on a per-process buffer
  public void addMessage(java.lang.Object msg, java.lang.Object bufKey, java.lang.Object id);

  //Receives the message with the given id from the buffer held by the bufKey key
  public java.lang.Object receiveMessage(java.lang.Object bufKey, java.lang.Object id);

  public String getHostname();

  public Process execProcess(String command) throws IOException;

  public OutputStream createCMOutputFile(String filePrefix) throws IOException, RemoteException;

}
