/*
 * Callbacks that receive a node's name when it is added, removed, activated or deactivated.
 */
package dogma.djm;

public interface NodeChangeListener {
    void nodeAdded(String node);
    void nodeRemoved(String node);
    void nodeActivated(String node);
    void nodeDeactivated(String node);
}
