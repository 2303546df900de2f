package dogma.dynamic;

import dogma.djm.ActiveDynamicJob;
import dogma.djm.ActiveJob;
import dogma.djm.ActiveNode;
import dogma.djm.ConfigManager;
import dogma.djm.CreationException;
import dogma.djm.PublicConfigManager;
import dogma.djm.UserAttrib;
import dogma.djm.resource.ApplicationAttrib;

import dynamic.DynamicGroupNode;

import java.rmi.RemoteException;

/**
 * Builds the tree of DynamicGroupNode objects for one job, one object per CPU on an SMP node, and
 * tells each object its parent.
 */
class DynamicGroupMaster {
    ApplicationAttrib appAttrib;
    ActiveDynamicJob activeDynamicJob;
    String[] args;
    UserAttrib userAttrib;
    PublicConfigManager configManager;
    DynamicGroupNode parent;
    DynamicGroupNode localParent;
    ActiveNode parentNode;
    boolean active;
    private boolean initialized;
    private Object initializedSynch;

    public synchronized void startJob(ActiveJob job, ApplicationAttrib appAttrib, String[] args, PublicConfigManager configManager, UserAttrib userAttrib) throws CreationException {
        active = true;
        this.appAttrib = appAttrib;
        activeDynamicJob = (ActiveDynamicJob) job;
        this.args = args;
        this.userAttrib = userAttrib;
        this.configManager = configManager;
        // Created here, so addConfigManager must not be called before startJob.
        initializedSynch = new Object();
    }

    synchronized void addNodeToJob(ActiveNode activeNode) throws CreationException {
        // a node that comes after the root's end has no job left to join
        if (!active)
            throw new CreationException("The job has ended");
        System.out.println("Adding node to job");
        // Example: with SMP support, a node with 4 CPUs gets 4 objects, instance numbers 0 to 3
        // and messages Parent0 to Parent3; otherwise it gets a single object.
        int objectsOnNode = appAttrib.supportsSMP() ? activeNode.getCPUs() : 1;
        // Root of the tree: reconfigure output with the primary node modes if set.
        if ((parent == null) && (activeDynamicJob.getParentCM() == null)
                && (appAttrib.getPrimaryNodeOutputMode() != -1) && (appAttrib.getPrimaryNodeDisplayMode() != -1)) {
            try {
                activeNode.getManager().setOutStreamDest(activeDynamicJob.getRootCM().getCMHostName(), activeDynamicJob.getRootCM().getOutStreamMasterPort());
                activeNode.getManager().setDisplayMode(appAttrib.getPrimaryNodeDisplayMode());
                activeNode.getManager().setOutputMode(appAttrib.getPrimaryNodeOutputMode());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Reconfigure output with the node modes if set.
        if ((appAttrib.getNodeOutputMode() != -1) && (appAttrib.getNodeDisplayMode() != -1)) {
            // -1 means a mode is unset, and both must be set. For the root node this runs after
            // the primary settings, so set node modes override them.
            try {
                activeNode.getManager().setOutStreamDest(activeDynamicJob.getRootCM().getCMHostName(), activeDynamicJob.getRootCM().getOutStreamMasterPort());
                activeNode.getManager().setDisplayMode(appAttrib.getNodeDisplayMode());
                activeNode.getManager().setOutputMode(appAttrib.getNodeOutputMode());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        activeDynamicJob.addLocalNode(activeNode);
        // Send messages.
        activeDynamicJob.createObjectOnNode(activeNode, objectsOnNode, appAttrib.getCodebase(), appAttrib.getName(), 1, args);
        int i;

        // Assign each node an instance number.
        try {
            for (i = 0; i < objectsOnNode; ++i)
                configManager.sendMessage(new Integer(i), activeNode.getName(), "InstanceNumber");
            // Send the new node a Parent message.
            // The new node's parent is either:
            // - null if this is the root (local node is the first joined)
            // - the DynamicGroupNode received from the parent CM if this job
            // already has a parent CM
            // - the local DynamicGroupNode otherwise

            if (parent == null) {
                // assign parent value to parent and all children
                if (activeDynamicJob.getParentCM() == null) {
                    // assign the first new node to local tree
                    System.out.println("sending2 id" + 0 + " " + parent);
                    // A null Parent0 makes this node's first object the root; its handle comes
                    // back as LocalMaster and becomes the parent of all later objects.
                    configManager.sendMessage(null, activeNode.getName(), "Parent" + 0);

                    // get the dynamicGroupNode on local node and store it
                    localParent = (DynamicGroupNode) configManager.receiveMessage(activeNode.getName(), "LocalMaster");
                    parent = localParent;
                    parentNode = activeNode;

                    // assign other children
                    for (i = 1; i < objectsOnNode; i++) {
                        System.out.println("sending2 id" + i + " " + parent);
                        configManager.sendMessage(parent, activeNode.getName(), "Parent" + i);
                    }
                } else {
                    // stick it in a new tree, if there is already a parent cm
                    // for this job
                    configManager.sendMessage("LocalMasterOnly", activeNode.getName(), "Parent" + 0);
                    // Parent0 goes out twice on this path: first "LocalMasterOnly", then the
                    // parent received from the parent CM. The tag is this CM's host name followed
                    // by the job id, the same form CMAdder uses to send localParent to an added
                    // CM.
                    parent = (DynamicGroupNode) activeDynamicJob.getParentCM().receiveMessage(null,
                            configManager.getCMHostName() + activeDynamicJob.getJobId());

                    configManager.sendMessage(parent, activeNode.getName(), "Parent" + 0);

                    localParent = (DynamicGroupNode) configManager.receiveMessage(activeNode.getName(), "LocalMaster");
                    parentNode = activeNode;

                    for (i = 1; i < objectsOnNode; i++)
                        configManager.sendMessage(parent, activeNode.getName(), "Parent" + i);
                }

                // Set only after localParent is known; CMAdder threads wait on this before sending
                // it.
                initialized = true;
                synchronized (initializedSynch) {
                    initializedSynch.notifyAll();
                }
            } else {
                // parent is on this box
                // assign values to parent's and their children
                for (i = 0; i < objectsOnNode; i++) {
                    configManager.sendMessage(parent, activeNode.getName(), "Parent" + i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new CreationException("Error in " + "DynamicGroupMaster.addNodeToJob");
        }
    }

    synchronized void nodeRemoved(String nodeName) {
        // Losing the first node added stops the whole job; any other node only has its children
        // pruned from the parent.
        if (parentNode == null) {
            return;
        }
        if (nodeName.equals(parentNode.getName())) {
            configManager.stopJob(activeDynamicJob.getAttrib());
            active = false;
        } else {
            try {
                parent.removeChildrenAtNode(nodeName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    synchronized void addConfigManager(ConfigManager configManager) {
        activeDynamicJob.addConfigManager(configManager);
        new CMAdder(configManager);
    }

    synchronized void removeConfigManager(ConfigManager configManager) {
        activeDynamicJob.removeConfigManager(configManager);
    }

    synchronized boolean isActive() {
        return active;
    }

    class CMAdder implements Runnable {
        private ConfigManager cm;

        public void run() {
            // initialized is rechecked under the lock after every wake-up, including interrupts,
            // which are ignored, so a notify between the check and the wait is not missed.
            synchronized (initializedSynch) {
                while (!initialized) {
                    try {
                        initializedSynch.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            try {
                configManager.sendMessage(localParent, null, cm.getCMHostName()
                        + activeDynamicJob.getJobId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        CMAdder(ConfigManager cm) {
            this.cm = cm;
            // Runs on its own thread so that addConfigManager returns without waiting for the
            // first node to join.
            new Thread(this, "CMAdder").start();
        }
    }
}
