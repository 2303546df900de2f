/*
 * Remote interface for one node in a tree of nodes reached over RMI. A child registers with its
 * parent through addChild, giving a power value and a name. Parents report combined power through
 * getPower, answer typed requests through the two request forms, and drop departed or unreachable
 * children through removeChild, removeChildrenAtNode and checkChildren.
 */
package dynamic;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DynamicGroupNode
  extends Remote {

  public void setParent(DynamicGroupNode parent) throws RemoteException;

  public void addChild(DynamicGroupNode child, int power, String name) throws RemoteException;
  public void setChildPower(DynamicGroupNode child, int power) throws RemoteException;
  public boolean isRoot() throws RemoteException;
  public int getPower() throws RemoteException;

  public Object request(int type, Object arg, DynamicGroupNode sender)
    throws RemoteException;
  public Object request(int type, int subType, Object arg, DynamicGroupNode sender)
    throws RemoteException;

  public void stop() throws RemoteException;

  public void removeChild (DynamicGroupNode child) throws RemoteException;

  public void removeChildrenAtNode (String nodeName) throws RemoteException;

  public void checkChildren (int numLevels) throws RemoteException;
}
