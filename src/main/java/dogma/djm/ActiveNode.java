/*
 * Wraps a remote NodeManager with its attributes and its current state. The attributes give the
 * name, CPU count, contract and native applications; the state gives the scheduled job, status,
 * availability and whether the node accepts jobs. Two nodes are the same when their names match,
 * which is how Vector lookups in ActiveJob find them.
 */
package dogma.djm;

import dogma.djm.entity.ManagerEntity;
import dogma.djm.resource.NativeApp;
import dogma.djm.resource.NodeContract;

public class ActiveNode extends ManagerEntity {

    public String getName() {
        return attrib.name;
    }

    public int getCPUs() {
        return attrib.getCPUs();
    }

    public NodeManager getManager() {
        return manager;
    }

    void setScheduledJob(JobAttrib job) {
        state.setScheduledJob(job);
    }

    JobAttrib getScheduledJob() {
        return state.getScheduledJob();
    }

    public int getStatus() {
        return state.getStatus();
    }

    public boolean isAvailable() {
        return state.isAvailable();
    }

    /**
     * Flips the flag inside the current state object, so anyone holding the result of getState
     * sees the change.
     */
    void toggleAcceptsJobs() {
        state.acceptsJobs = !state.acceptsJobs;
    }

    public NodeState getState() { 
        return state; 
    }
    
    public void setState(Object newState) {
        setState((NodeState)newState);
    }

    /**
     * The stamp stored here is what getLastUpdate returns.
     */
    public void setState(NodeState state) {
        this.state = state;
        lastUpdateTime = System.currentTimeMillis();
    }

    public long getLastUpdate() {
        return lastUpdateTime;
    }

    public NodeContract getContract() {
        return attrib.getContract();
    }

    public boolean allowsNativeAppInstallation() {
        return attrib.allowsNativeAppInstallation();
    }

    public boolean hasNativeApplication(NativeApp app) {
        return attrib.hasNativeApplication(app);
    }

    public String toString() {
        return getName();
    }

    /**
     * Equality by name alone lets Vector.contains and indexOf match a different object for the
     * same node.
     */
    public boolean equals(Object o) {
        return ((ActiveNode)o).getName().equals(getName());
    }
    
    public int hashCode() {
        return getName().hashCode();
    }

    ActiveNode(NodeManager manager, 
               NodeAttrib attrib,
               NodeState state) {
        this.manager = manager;
        this.attrib = attrib;
        this.state = state;
    }

    NodeManager manager;
    NodeAttrib attrib;
    private NodeState state;
}
