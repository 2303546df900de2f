/*
 * A job whose objects are created on request on nodes already assigned to it, and which never
 * reports itself complete. It also carries a generation number and a curDepth field.
 */
package dogma.djm;

import java.rmi.RemoteException;

public class ActiveDynamicJob extends ActiveJob {

    void setGeneration(int gen) {
        generation = gen;
    }

    int getGeneration() {
        return generation;
    }

    boolean complete() {
        // a dynamic job is never reported as complete
        return false;
    }

    /**
     * Membership is checked with Vector.contains, which uses ActiveNode.equals and so matches by
     * node name. The check and the remote call hold the same lock as addLocalNode, so membership
     * cannot change between them. A RemoteException is printed and rethrown as a
     * CreationException.
     */
    public void createObjectOnNode(ActiveNode node, int instances, String codebase, String className,
                                   int instantiateWhen, String[] params) throws CreationException {
        synchronized (this) {
            if (localNodes == null || !localNodes.contains(node)) {
                throw new CreationException("Node "+node.getName()+
                                            " is not a member of this job.");
            }
            try {
                node.getManager().createObject(codebase, className, attrib, 
                                               instantiateWhen, params, instances);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new CreationException("Exception during object creation", e);
            }
        }
    }

    ActiveDynamicJob(JobAttrib jobAttrib, ConfigManager parentCM) {
        attrib = jobAttrib;
        rootCM = parentCM;
    }

    int curDepth;
    private int generation;
}
