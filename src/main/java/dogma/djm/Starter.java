package dogma.djm;

import java.rmi.RemoteException;

class Starter implements Runnable {
    DJMApplication obj;
    JobAttrib jAttrib;
    int threadId;
    String args[];
    NodeManagerImpl nodeManager;
    int termCount;
    
    Thread startObject() {
	Thread t = new Thread(this, "DJMThread " + jAttrib.getJobId() +
							    " " + threadId);
        t.start();
        return t;
    }


    public void run() {
        System.out.println("Starting job: " + jAttrib);
        try {
            obj.start(nodeManager, args);
        } catch (RuntimeException e) {
            // the thread still counts as ended, so the node leaves the job
            e.printStackTrace();
        }
        // if it's using the null manager, don't bother trying
        // to remove the node. There isn't any need.
        if (nodeManager != null) {
            System.out.print("Stopping a thread. Total Threads: " + termCount);
            System.out.println(" Threads still running: " +
                                (termCount - ObjectController.terminationCount - 1));
            synchronized (ObjectController.termCountSynch) {
                if (++ObjectController.terminationCount >= termCount) {
                    ObjectController.terminationCount = 0;
                    try {
                        System.out.println("Removing this node from job: " + jAttrib);
                        // If we are removed from a job, clear our assigned job so we may
                        // accept another job
                        nodeManager.getState().setScheduledJob(null);
                        nodeManager.getConfigManager().removeNodeFromJob(
                                     nodeManager.getHostname(), jAttrib, false);
                        System.out.println("Removed this node from job: " + jAttrib);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    Starter(Object obj, JobAttrib jAttrib, int threadId, String args[],
            NodeManagerImpl nodeManager, int termCount) {
	System.out.println(this.getClass().getClassLoader());
	System.out.println(obj.getClass().getClassLoader());
	this.obj = (DJMApplication)obj;
        this.jAttrib = jAttrib;
        this.threadId = threadId;
        this.args = args;
        this.nodeManager = nodeManager;
        this.termCount = termCount;
    }
}
