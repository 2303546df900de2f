/*
 * Receives its node manager and its job, process index, process count and virtual node numbers.
 */
package dogma.djm;

public interface StaticProcess {
    public void setNodeManagerImpl(NodeManagerImpl nodeManagerImpl);
    public void setProcessInfo(int jobID, int processIndex, int totalProcessCount, int virtualNodeID);
}
