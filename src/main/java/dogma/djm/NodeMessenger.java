package dogma.djm;

/**
 * The node's message buffers. Messages for other nodes go through the Configuration Manager.
 */
public class NodeMessenger extends Messenger {
    private NodeManagerImpl nm;

    /**
     * @param bufName the name of the destination node
     */
    public void sendMessage(Object message, Object bufName, Object instId) throws DJMException {
        if (nm.getConfigManager() == null)
            throw new DJMException("CM not connected");
        nm.sendMessage(message, bufName, instId);
    }

    NodeMessenger(NodeManagerImpl nm) {
        this.nm = nm;
    }
}
