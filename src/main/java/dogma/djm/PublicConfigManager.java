package dogma.djm;

import dogma.djm.resource.ApplicationReq;

import java.rmi.RemoteException;

public interface PublicConfigManager {
    public ActiveJob createJob(ApplicationReq appReq, UserAttrib attrib) throws CreationException;

    public void sendMessage(Object moniker, Object message, Object recipient) 
	                    throws RemoteException;

    public Object receiveMessage(Object moniker, Object recipient); 

    public void stopJob(JobAttrib jAttrib);

    // Sets the display mode for the given node
    public void setDisplayMode(ActiveNode node, int outputMode);

    public void setRemoteOutputMode(ActiveNode node, int outputMode);

    public String getCMHostName();
}
