package dogma.djm;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * A job with a fixed set of nodes, such as an MPIJ job. Its order of nodes fixes the ranks:
 * entry 0 is the primary node.
 */
public class ActiveStaticJob extends ActiveJob {

    /**
     * Creates the class on every node of the job, as many instances as the node has slots.
     */
    public void createObjectOnAll(String className, String code, int uniqueID, String[] args)
        throws CreationException {
        for (int i = 0; i < getNumLocalNodes(); i++) {
            ActiveNode node = getLocalNode(i);
            try {
                node.getManager().createObject(code, className, attrib, uniqueID, args,
                                               getNodeInstances(i));
            } catch (RemoteException e) {
                throw new CreationException("Unable to create " + className + " on " +
                                            node.getName(), e);
            }
        }
    }

    public Vector getNodeNames() {
        Vector names = new Vector();
        for (int i = 0; i < getNumLocalNodes(); i++)
            names.addElement(getLocalNode(i).getName());
        return names;
    }

    public ActiveNode getActiveNodeByName(String name) {
        for (int i = 0; i < getNumLocalNodes(); i++)
            if (getLocalNode(i).getName().equals(name))
                return getLocalNode(i);
        return null;
    }

    /**
     * Puts the named nodes first, in the given order; the others follow as they were.
     */
    synchronized void setNodeNames(Vector names) {
        for (int n = names.size() - 1; n >= 0; n--) {
            for (int i = 0; i < getNumLocalNodes(); i++) {
                if (getLocalNode(i).getName().equals(names.elementAt(n))) {
                    localNodes.insertElementAt(localNodes.remove(i), 0);
                    nodeInstances.insertElementAt(nodeInstances.remove(i), 0);
                    break;
                }
            }
        }
    }

    // Each node leaves the job when its threads have ended
    boolean complete() {
        return getNumLocalNodes() == 0;
    }

    ActiveStaticJob(JobAttrib attrib, ConfigManager rootCM) {
        this.attrib = attrib;
        this.rootCM = rootCM;
    }
}
