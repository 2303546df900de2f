/*
 * Abstract base for an application node that joins a tree of remote nodes, keeps its children in
 * three index-aligned lists, and passes child join and leave events to listeners on a background
 * thread. start gets this node's instance number and parent from the DJM message channel,
 * registers with the parent, releases pending addChild calls, runs the subclass's main, and
 * finally deregisters. Subclasses supply main and the four-argument request; the three-argument
 * request forwards with subtype 0. Child lists change only under the children vector's monitor,
 * and notifications are queued under a separate lock.
 */
package dynamic;

import dogma.djm.DJM;
import dogma.djm.DJMApplication;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

public abstract class DynamicGroupNodeImpl
  extends UnicastRemoteObject
  implements DynamicGroupNode, DJMApplication {

  private static final boolean debug = false;

  /**
   * Null for the root; set in start from the message received for this instance, or remotely
   * through setParent.
   */
  protected DynamicGroupNode parent;
  /**
   * children, childPower and childNames are parallel lists: entry i of each describes the same
   * child, so every add or remove touches all three under the children monitor.
   */
  private Vector children;
  private Vector childPower;
  private Vector childNames;
  /**
   * Stays false until start has tried to register with the parent; addChild waits on
   * readyToStartSynch until it turns true.
   */
  private boolean ready;
  private Object readyToStartSynch = new Object();
  protected DJM djm;
  private int instanceNumber;
  /**
   * Set when the parent message is a String or null; such a node announces itself with a
   * LocalMaster message.
   */
  private boolean localMaster;
  /**
   * Created lazily by the first addChildChangeListener and cleared by stop; guarded by
   * changeListenerSynch.
   */
  private ChildChangeInformer childChangeInformer;
  private Object changeListenerSynch = new Object();

  /**
   * Queues child changes from the calling threads and delivers them to listeners on its own
   * thread, which its constructor starts.
   */
  class ChildChangeInformer
    implements Runnable {

    private static final int CT_ADDED = 1;
    private static final int CT_REMOVED = 2;

    private Vector changeListeners;
    /**
     * changeTypes and nodeNames form a queue of pairs with matching indexes, guarded by the
     * informer's monitor.
     */
    private Vector changeTypes = new Vector();
    private Vector nodeNames = new Vector();
    private Thread myThread;
    private boolean running;

    public synchronized void addChildChangeListener (ChildChangeListener listener) {
      changeListeners.addElement(listener);
    }

    public synchronized void removeChildChangeListener (ChildChangeListener listener) {
      changeListeners.removeElement(listener);
    }
    
    private void childAdded (String nodeName) {
      childChanged(nodeName, CT_ADDED);
    }

    private void childRemoved (String nodeName) {
      childChanged(nodeName, CT_REMOVED);
    }

    /**
     * Appending both halves of a pair in one synchronized call keeps the two lists aligned;
     * notifyAll wakes run.
     */
    private synchronized void childChanged (String nodeName, int changeType) {

      nodeNames.addElement(nodeName);
      changeTypes.addElement(new Integer(changeType));

      notifyAll();
    }

    /**
     * Each pass waits until changes are queued or stop is called, then delivers the whole batch in
     * order and clears it. Delivery holds the informer's monitor, so threads queuing new changes
     * block until listeners return. After stop, changes already queued are still delivered once
     * before the loop ends.
     */
    public void run () {
      while (running) {
        System.out.println("in ChildChangeInformer.run()");
        synchronized (this) {
          while (running && changeTypes.size() == 0) {
            try {
              wait();
            } catch (InterruptedException e) {}
          }
          
          System.out.println("informing of child changes...");
          
          for (int i = 0; i < changeTypes.size(); i++) {
            informListeners((String) nodeNames.elementAt(i),
                            ((Integer) changeTypes.elementAt(i)).intValue());
          }
          
          changeTypes.removeAllElements();
          nodeNames.removeAllElements();
        }
      }
    }

    public synchronized void stop () {
      running = false;
      notifyAll();
    }

    /**
     * A listener that throws has its stack trace printed, and the remaining listeners are still
     * told.
     */
    private void informListeners (String nodeName, int changeType) {
      System.out.println("informing of listeners...");
      for (int i = 0; i < changeListeners.size(); i++) {

        ChildChangeListener listener = (ChildChangeListener) changeListeners.elementAt(i);

        try {

          switch (changeType) {

            case CT_ADDED:
              listener.childAdded(nodeName);
              break;
            case CT_REMOVED:
              listener.childRemoved(nodeName);
              break;
            default:
              System.out.println("panic in ChildChangeInformer" + ".informListeners");

          }
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }

    ChildChangeInformer () {
      changeListeners = new Vector();
      running = true;
      myThread = new Thread(this);
      myThread.start();
    }
  }

  public void setParent (DynamicGroupNode parent) {
    this.parent = parent;
  }

  public DynamicGroupNode getParent () {
    return parent;
  }

  /**
   * Blocks the caller until setReadyToStart runs; interrupts are swallowed and the wait resumes.
   */
  private void ensureReadyToStart () {
    synchronized (readyToStartSynch) {
      while (!ready) {
        try {
          readyToStartSynch.wait();
        } catch (InterruptedException e) {}
      }
    }
  }

  private void setReadyToStart () {
    synchronized (readyToStartSynch) {
      ready = true;
      readyToStartSynch.notifyAll();
    }
  }

  /**
   * Waiting for readiness means a child that registers early is not added until this node has
   * finished its own registration in start. The listener notice is queued outside the children
   * lock.
   */
  public void addChild (DynamicGroupNode child, int power, String childName) {
    ensureReadyToStart();

    synchronized (children) {
      children.addElement(child);
      childPower.addElement(new Integer(power));
      childNames.addElement(childName);
    }
    
    synchronized (changeListenerSynch) {
      if (childChangeInformer != null) {
        childChangeInformer.childAdded(childName);
      }
    }
  }

  /**
   * The child must already be in the list; its position from getIndexOfChild is used without a
   * check.
   */
  public void setChildPower (DynamicGroupNode child, int power) {

    synchronized (children) {
      int childIndex = getIndexOfChild(child);
      childPower.setElementAt(new Integer(power), childIndex);
    }
  }

  public int getNumChildren () {
    return children.size();
  }

  public boolean isRoot()
    {
      return parent == null;
    }

  /**
   * Adds one for this node to every stored child power; with children of power 3 and 1 the result
   * is 5.
   */
  public int getPower() {
    int power = 1;
    synchronized (children) {
      for(int iChild = 0; iChild < children.size(); iChild++)
        power += getChildPower(iChild);
    }
    return power;
  }

  /**
   * Counts one for this node plus each child whose stored power is exactly 1; with powers 3, 1 and
   * 1 the result is 3.
   */
  public int getLocalPower() {
    int power = 1;
    synchronized (children) {
      for(int iChild = 0; iChild < children.size(); iChild++) {
        if (getChildPower(iChild) == 1)
          power++;
      }
    }
    return power;
  }

  /**
   * Compares each stored child in order with equals and returns the first match, or -1 when none
   * matches.
   */
  public int getIndexOfChild (DynamicGroupNode child) {
    synchronized (children) {
      for (int i = 0; i < children.size(); i++) {
        if (child.equals(getChild(i))) {
          return i;
        }
      }
    }
    return -1; // this 'should' never happen
  }

  /**
   * Removes every entry with this name; stepping i back re-examines the slot the next entry
   * shifted into. With names a, b, b, c and nodeName b, both b entries go.
   */
  public void removeChildrenAtNode (String nodeName) {
    synchronized (children) {
      for (int i = 0; i < children.size(); i++) {
        if (nodeName.equals((String) childNames.elementAt(i))) {
          removeChildAt(i);
          i--;
        }
      }
    }
  }

  /**
   * A child not in the list is ignored.
   */
  public void removeChild (DynamicGroupNode child) {
    synchronized (children) {
      int index = children.indexOf(child);
      if (index >= 0) {
        removeChildAt(index);
      }
    }
  }

  /**
   * The name is read after the first two lists shrink but before childNames does, so it still
   * belongs to the removed entry. The lock is reentrant, so callers already holding the children
   * monitor may call this.
   */
  protected void removeChildAt (int index) {
    String nodeName;

    synchronized (children) {
      System.out.println("removingChildAt: " + index);
      System.out.println("name: " + getChildName(index));
      children.removeElementAt(index);
      childPower.removeElementAt(index);
      nodeName = (String) childNames.elementAt(index);
      childNames.removeElementAt(index);
    }

    synchronized (changeListenerSynch) {
      if (childChangeInformer != null) {
        childChangeInformer.childRemoved(nodeName);
      }
    }
  }

  /**
   * Reports 1 when the current remote caller's host matches this node's host, by name or by
   * resolved address, and also when the call is not made from a remote invocation. Otherwise it
   * returns the stored power, or -1 if either host name cannot be resolved.
   */
  public int getChildPower (DynamicGroupNode child)
    {
      // HACK to support temporary local power
      try {
        String clientHost = RemoteServer.getClientHost();
        if (clientHost.equals(djm.getHostname())) {
          return 1;
        } else {
          try {
            InetAddress clientAddr = InetAddress.getByName(clientHost);
            InetAddress myAddr = InetAddress.getByName(djm.getHostname());
            if (clientAddr.getHostAddress().equals(myAddr.getHostAddress())) 
              return 1;
            else
              // normal case
              return ((Integer)childPower.elementAt(getIndexOfChild(child))).intValue();
          } catch (UnknownHostException ex) {
            ex.printStackTrace();
            return -1;
          }
        }
      } catch (ServerNotActiveException ex) {
        return 1;
      }
    }

  public int getChildPower (int index)
    {
      return ((Integer)childPower.elementAt(index)).intValue();
    }

  public DynamicGroupNode getChild (int index)
    {
      return (DynamicGroupNode) children.elementAt(index);
    }

  public String getChildName (int index) {
    return (String) childNames.elementAt(index);
  }

  /**
   * Walks children only when depth is positive, asking each to check its own children one level
   * lower. A child whose remote call fails is removed, and i steps back so the shifted entry is
   * checked too. With depth 1, a child running this code receives depth 0 and returns at once.
   */
  public void checkChildren (int depth)
    {
      if (children != null)
        if (depth > 0)
          synchronized (children) {
            for (int i = 0; i < children.size(); i++) {
              System.out.println(":::" + childNames.elementAt(i));
              try {
                getChild(i).checkChildren(depth-1);
              } catch (RemoteException e) {
                removeChildAt(i);
                i--;
              }
            }
          }
    }

  /**
   * Polls once a second, probing direct children so unreachable ones are dropped, until none
   * remain.
   */
  public void waitForNoChildren () {
    while (getNumChildren() > 0) {
      checkChildren(1);
      try {
        Thread.sleep(1000);
      } catch (InterruptedException ignore) {}
    }
  }

  /**
   * The instance number must be known before the parent message for it can be requested.
   * setReadyToStart runs even when registration fails, so waiting addChild calls are released, but
   * main runs only if registration succeeded.
   */
  public void start (DJM djm, String[] args)
    {
      boolean started = true;

      this.djm = djm;

      instanceNumber =
        ((Integer)djm.receiveMessage("CM", "InstanceNumber")).intValue();

      // A String here means a second message with the same key carries the parent; null means this
      // node is the root.
      Object o = djm.receiveMessage("CM", "Parent" + instanceNumber);
      if (o instanceof String) {
        // map root and stubs
        localMaster = true;
        o = djm.receiveMessage("CM", "Parent" + instanceNumber);
      }
      else if (o == null) {
        localMaster = true;
      }

      setParent((DynamicGroupNode)o);

      if (localMaster) {
        try {
          djm.sendMessage(this, "CM", "LocalMaster");
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }

      // The initial power reported to the parent counts this node plus any children already
      // stored.
      if (!isRoot()) {
        try {
          // informs parent that node is ready
          parent.addChild(this, getPower(), djm.getHostname());
        } catch (RemoteException e) {
          e.printStackTrace();
          started = false;
        }
      }

      setReadyToStart();

      if (started) {
        main(args);

        // After main returns, a non-root node asks its parent to drop it; failures are only
        // printed.
        try {
          if (parent != null)
            parent.removeChild(this);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }

  public int getInstanceNumber () { return instanceNumber; }

  public Object request (int type, Object arg, DynamicGroupNode sender)
    throws RemoteException {
    return request(type, 0, arg, sender);
  }

  public abstract Object request (int type, int subType, Object arg, DynamicGroupNode sender)
    throws RemoteException;

  public abstract void main (String[] args);

  /**
   * Ends the informer thread. A later addChildChangeListener creates a fresh informer, but
   * listeners registered before are not carried over.
   */
  public void stop () {
    synchronized (changeListenerSynch) {
      if (childChangeInformer != null) {
        childChangeInformer.stop();
        childChangeInformer = null;
      }
    }
  }

  public void addChildChangeListener (ChildChangeListener listener) {

    synchronized (changeListenerSynch) {
      if (childChangeInformer == null) {
        // The informer's constructor starts its delivery thread immediately.
        childChangeInformer = this.new ChildChangeInformer();
      }
    
      childChangeInformer.addChildChangeListener(listener);
    }
  }

  /**
   * The UnicastRemoteObject constructor exports the object, so a failure there surfaces as
   * RemoteException.
   */
  public DynamicGroupNodeImpl() throws RemoteException
    {
      super();
      children   = new Vector();
      childPower = new Vector();
      childNames = new Vector();
    }
}
