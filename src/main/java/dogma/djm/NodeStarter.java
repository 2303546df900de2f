/*
 * Starts one node's part of a job on its own thread, which the constructor launches. The run
 * method has the node's manager install each native app the application requirement lists, then
 * adds the node to the group controller under the job's attributes. If any step throws, the node
 * is removed from the job, its manager is told to stop the job, and its scheduled job is cleared.
 */
package dogma.djm;

import dogma.djm.resource.ApplicationReq;
import dogma.djm.resource.NativeApp;
import dogma.dynamic.ConfigDGroupController;

import java.rmi.RemoteException;

class NodeStarter implements Runnable {
    private final static boolean debugNodeStarter = false;
    
    private ConfigDGroupController configDGroupController;
    private ActiveNode activeNode;
    private JobAttrib jobAttrib;
    private ApplicationReq applicationReq;
    
    public void run() {
        try {
            if (debugNodeStarter) System.out.println("Starting " + 
                               jobAttrib + " on " + activeNode.getName());
            NativeApp nativeApps[] = applicationReq.getNativeApps();
            // A null array means there are no native apps to install, and the node is still added
            // to the job.
            if (nativeApps != null) {
                for (int i = 0; i < nativeApps.length; i++) {
                    activeNode.getManager().ensureNativeAppInstalled(nativeApps[i]);
                }
            }
            if (debugNodeStarter) System.out.println("INIT'd " + jobAttrib +
                      " on " + activeNode.getName());
            configDGroupController.addNode(activeNode, jobAttrib);
        } catch (Exception e) {
            configDGroupController.removeNodeFromJob(activeNode.getName(), jobAttrib);
            e.printStackTrace();
            // A node that never joined the job is freed as JobScheduler frees one it cannot start
            try {
                activeNode.getManager().stopJob(jobAttrib);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
            // This runs even when stopJob fails remotely, so the node can be scheduled again.
            activeNode.setScheduledJob(null);
        }
    }
    
    NodeStarter(ConfigDGroupController configDGroupController, ActiveNode activeNode, 
                JobAttrib jobAttrib, ApplicationReq applicationReq) {
        // All fields are assigned before the thread starts, so run sees every one of them set.
        this.configDGroupController = configDGroupController;
        this.activeNode = activeNode;
        this.jobAttrib = jobAttrib;
        this.applicationReq = applicationReq;
        (new Thread(this)).start();
    }
}
