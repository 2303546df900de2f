/*
 * Adds a node to a job, and may throw CreationException.
 */
package dogma.djm;

public interface NodeAdder {
    void addNode(ActiveNode node, JobAttrib jobAttrib) throws CreationException;
}
