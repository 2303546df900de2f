/*
 * Base for a running job: its attributes, the local nodes assigned to it, the remote config
 * managers it spans, and its parent and root managers. Each node has an instance count kept in a
 * parallel list. The node lists are created on first add and kept index-aligned, so entry i of
 * nodeInstances belongs to entry i of localNodes. stop tears the job down by repeatedly removing
 * the first manager and then the first node, telling each remote side to stop the job. Subclasses
 * decide what complete means.
 */
package dogma.djm;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class ActiveJob {

    public ConfigManager getRootCM() {
        return rootCM;
    }

    /**
     * A node added without a count gets one instance.
     */
    public void addLocalNode(ActiveNode node) {
        addLocalNode(node, 1);
    }

    void addLocalNode(ActiveNode node, int instances) {
        synchronized (this) {
            // Both vectors are created together so their indexes stay aligned from the first
            // element.
            if (localNodes == null) {
                localNodes = new Vector();
                nodeInstances = new Vector();
            }
            localNodes.addElement(node);
            nodeInstances.addElement(new Integer(instances));
        }
    }

    /**
     * The list is created on first use, and adding a manager twice stores it twice.
     */
    public void addConfigManager(ConfigManager manager) {
        if (configManagers == null) {
            configManagers = new Vector();
        }
        configManagers.addElement(manager);
    }

    public JobAttrib getAttrib() {
        return attrib;
    }
    
    public long getJobId() {
        return attrib.getJobId();
    }

    public int getNumLocalNodes() {
        if (localNodes != null) {
            return localNodes.size();
        }
        else {
            return 0;
        }
    }

    int getNumConfigManagers() {
        if (configManagers != null) {
            return configManagers.size();
        }
        else {
            return 0;
        }
    }

    /**
     * i must be below getNumConfigManagers().
     */
    protected ConfigManager getConfigManager(int i) {
        return (ConfigManager)configManagers.elementAt(i);
    }

    /**
     * Callers need at least one node added first, since localNodes stays null until then.
     */
    public Enumeration getLocalNodes() {
        return localNodes.elements();
    }

    public ActiveNode getLocalNode(int i) {
        return (ActiveNode)localNodes.elementAt(i);
    }

    /**
     * Index i refers to the same node as getLocalNode(i).
     */
    public int getNodeInstances(int i) {
        return ((Integer)nodeInstances.elementAt(i)).intValue();
    }

    public boolean containsLocalNode(String nodeName) {
        if (localNodes == null) {
            return false;
        }
        synchronized (localNodes) {
            for (int i = 0; i < localNodes.size(); i++) {
                if (nodeName.equals(getLocalNode(i).getName())) {
                    return true;
                }
            }
            return false;
        }
    }

    public void removeLocalNode(String nodeName) {
        // the same lock as addLocalNode, so both lists change together
        synchronized (this) {
            for (int i = 0; i < localNodes.size(); i++) {
                if (nodeName.equals(getLocalNode(i).getName())) {
                    localNodes.removeElementAt(i);
                    // keep instance counts aligned with localNodes
                    if (i < nodeInstances.size()) {
                        nodeInstances.removeElementAt(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * indexOf matches by node name through ActiveNode.equals. Even when the node is not a member,
     * its scheduled job is cleared and its remote reservation is released. A RemoteException from
     * the release is printed.
     */
    public void removeLocalNode(ActiveNode node) {
        synchronized (this) {
            int idx = (localNodes == null) ? -1 : localNodes.indexOf(node);
            if (idx >=  0) {
                localNodes.removeElementAt(idx);
                nodeInstances.removeElementAt(idx);
            }
            node.setScheduledJob(null);
            try {
                node.getManager().reserve(null);
            } catch (java.rmi.RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * stopJob is sent only to a manager on the list; the manager is removed even if that call
     * throws.
     */
    public void removeConfigManager(ConfigManager configManager) {
        synchronized (configManagers) {
            if (configManagers.indexOf(configManager) >= 0) {
                try {
                    configManager.stopJob(attrib);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                configManagers.removeElement(configManager);
            }
        }
    }

    public void setParentCM(ConfigManager parentCM) {
        this.parentCM = parentCM;
    }

    public ConfigManager getParentCM() {
        return parentCM;
    }

    /**
     * Each pass removes index 0, so a job with 3 managers loops 3 times. For nodes, the remote
     * stopJob comes first, and removeLocalNode then clears the schedule and reservation.
     */
    void stop() {
        if (configManagers != null) {
            while (getNumConfigManagers() > 0) {
                 removeConfigManager(getConfigManager(0));
             }
        }
        if (localNodes != null) {
            while (getNumLocalNodes() > 0) {
                try {
                    getLocalNode(0).getManager().stopJob(attrib);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                removeLocalNode(getLocalNode(0));
            }
        }
    }
    
    /**
     * The name is compared with each manager's host name. A RemoteException ends the search with
     * false, even if a later manager would have matched.
     */
    boolean containsCM(String managerEntityName) {
        if (configManagers == null) {
           return false;
       }
       for (int i = 0; i < configManagers.size(); i++) {
           try {
           if (managerEntityName.equals(getConfigManager(i).getCMHostName())) {
               return true;
           }
       } catch (RemoteException e) {
           e.printStackTrace();
           return false;
       }
    }
       return false;
    }

    abstract boolean complete();

    protected JobAttrib attrib;
    protected Vector localNodes;
    protected Vector nodeInstances;
    protected Vector configManagers;
    protected ConfigManager parentCM;
    protected ConfigManager rootCM;
}
