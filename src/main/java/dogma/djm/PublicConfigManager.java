/*
 * Operations a caller uses on the Configuration Manager: create and stop jobs, pass messages by
 * buffer key and tag, set a node's display or remote output mode, and get the manager's host name.
 */
package dogma.djm;

import dogma.djm.resource.ApplicationReq;

import java.rmi.RemoteException;

public interface PublicConfigManager {
    public ActiveJob createJob(ApplicationReq appReq, UserAttrib attrib) throws CreationException;

    public void sendMessage(Object msg, Object to, Object tag) 
	                    throws RemoteException;

    public Object receiveMessage(Object bufKey, Object tag); 

    public void stopJob(JobAttrib jAttrib);

    // Sets the display mode for the given node
    public void setDisplayMode(ActiveNode node, int outputMode);

    public void setRemoteOutputMode(ActiveNode node, int outputMode);

    public String getCMHostName();
}
