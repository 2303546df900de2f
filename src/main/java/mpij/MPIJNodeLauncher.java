package mpij;

import java.io.OutputStream;

/**
 * What the node that runs a rank offers it (dogma.mpij.NodeLauncher on a node): the job's
 * node list, where this rank stands in it, and the node's messaging. A message sent to a host is
 * kept there under the sender's host name and its id until receive takes it.
 */
public interface MPIJNodeLauncher {
    /** Sends message with id tag to the host named destination. */
    void send(Object message, String destination, Object tag) throws Exception;

    /** Sends message with id tag to this host itself. */
    void sendLocal(Object message, Object tag) throws Exception;

    /** Waits for the message with id tag from the host named source, and takes it. */
    Object receive(String source, Object tag) throws Exception;

    /** The number of ranks: entries of the node list, a host once per rank it runs. */
    int getNumNodes();

    /** This rank's position in the node list: its world rank. */
    int getMyNodeIndex();

    /** The host of world rank index. */
    String getNodeName(int index);

    /** Where this rank's output goes. */
    OutputStream getOut();
}
