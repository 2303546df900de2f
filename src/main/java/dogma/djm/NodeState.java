package dogma.djm;

import java.io.Serializable;

/**
 * The state a node publishes to its Configuration Manager. The node keeps one instance; the CM
 * keeps the latest copy it received for each node.
 */
public class NodeState implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean acceptsJobs = true;
    private JobAttrib scheduledJob;
    // 0 shuts the node down when the CM is lost, 1 waits and registers again
    private int cmDisconnectAction;

    public synchronized void setScheduledJob(JobAttrib job) {
        scheduledJob = job;
    }

    public synchronized JobAttrib getScheduledJob() {
        return scheduledJob;
    }

    public synchronized boolean isAvailable() {
        return acceptsJobs && scheduledJob == null;
    }

    /**
     * 0 when the node refuses jobs, 1 when it is available, 2 when a job is scheduled on it.
     */
    public synchronized int getStatus() {
        if (!acceptsJobs)
            return 0;
        return (scheduledJob == null) ? 1 : 2;
    }

    public synchronized void setCMDisconnectAction(int action) {
        cmDisconnectAction = action;
    }

    public synchronized int getCMDisconnectAction() {
        return cmDisconnectAction;
    }

    public NodeState() {
    }
}
