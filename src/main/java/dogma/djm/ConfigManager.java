package dogma.djm;

import dogma.djm.resource.NodeContract;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

public interface ConfigManager extends Remote {

  public void registerNode(NodeManager nm, String hostname, NodeContract nodeCtrl) throws RemoteException;

  public void registerConfigManager(ConfigManager cm, String cmShortName) throws RemoteException;

  //Indicate that the node with hostname "hostname" is no longer available
  public void unregisterNode(String hostname) throws RemoteException;

  public void unregisterConfigManager(String cmName) throws RemoteException;

  public void updateNodeState(String nmName, NodeState ns) throws RemoteException;
  public void updateCMState(String cmName, ConfigManagerState cms) throws RemoteException;



  public void requestShutdown() throws RemoteException, DJMSecurityException; 

  public void removeNodeFromJob(String jobNode, JobAttrib job, boolean relinquish) throws RemoteException ;

  //Attempts to allocate numNodes to the job job on behalf of client.
  //Returns the number of Nodes successfully allocated and added to job job
  public int addToJob(ConfigManager client, JobAttrib job, int numNodes) throws RemoteException;
    

  public void stopJob(JobAttrib job) throws RemoteException;

  
  //Given a className, create an object on all nodes that are part of the job
  public void createObjectOnAll(JobAttrib job, String className, String codebase,
				int objAffinityId, String[] args) throws CreationException, RemoteException ;

  public void addHttpServerAlias(String aliasName, String aliasTarget, String requestHttpHeader) throws RemoteException;

  public String getLocalHostName() throws RemoteException;
  public String getCMHostName() throws RemoteException;

  public void sendMessage(java.lang.Object msg, java.lang.Object bufKey, java.lang.Object toObjInstId,
			  java.lang.Object fromObjInstId) throws RemoteException ;

  public java.lang.Object receiveMessage(java.lang.Object bufKey, java.lang.Object objInstId) throws RemoteException ;


  public Vector getJobNodeNames(JobAttrib job)  throws RemoteException; 

  public void setJobNodeNames(JobAttrib job, Vector nodeNames)  throws RemoteException; 


  public NodeManager getNodeManager(String hostName)  throws RemoteException;

  public void addMessage(java.lang.Object msg, java.lang.Object bufKey, java.lang.Object objInstId) throws RemoteException;

  public int getFileIOControllerPort()  throws RemoteException;

  public void queueDynamicJob(DynamicJobRequest req, int generation, ConfigManager parentCM)  throws RemoteException;

  public int getOutStreamMasterPort() throws RemoteException;

}
