/*
 * Declares the remote calls through which a node is driven: creating and stopping job objects,
 * reserving the node, installing native applications, setting output and display, shutting down,
 * accepting jobs, choosing what happens when the Configuration Manager is lost, passing messages
 * and reporting CPUs. Since it extends Remote, each call declares RemoteException.
 */
package dogma.djm;

import dogma.djm.resource.NativeApp;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote face of a node, implemented by NodeManagerImpl. The Configuration Manager and the
 * console reach every node through it.
 */
public interface NodeManager extends Remote {

    /**
     * CreationException and RemoteException are both checked, so a caller can tell a creation that
     * failed on the node from a remote call that failed.
     */
    public Remote createObject(String code, String className, JobAttrib jAttrib,
                               int uniqueID, String args[], int termCount)
        throws RemoteException, CreationException;

    // A null job clears the reservation
    public boolean reserve(JobAttrib jAttrib) throws RemoteException;

    public void stopJob(JobAttrib attrib) throws RemoteException;

    public void ensureNativeAppInstalled(NativeApp nativeApp) throws RemoteException;

    public void setOutStreamDest(String dest, int destType) throws RemoteException;

    public void setOutputMode(int outputMode) throws RemoteException;

    public int getOutputMode() throws RemoteException;

    public void setDisplayMode(int mode) throws RemoteException;

    public void requestDisplayUpdate() throws RemoteException;

    public void requestShutdown() throws RemoteException;

    public void requestShutdown(boolean updateCM) throws RemoteException;

    public void setAcceptsJobs(boolean status) throws RemoteException;

    public void setCMDisconnectAction(int action) throws RemoteException;

    public void addMessage(Object msg, Object bufKey, Object tag) throws RemoteException;

    public void flushMessageBuffer() throws RemoteException;

    public boolean isAppletBased() throws RemoteException;

    public int detectCPUs() throws RemoteException;
}
