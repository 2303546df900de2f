/*
 * Wraps a remote ConfigManager with its attributes, which carry the name, and its latest reported
 * state. That state gives ownership and the node, available-node and CPU counts. Two entries are
 * the same manager when their names match; equals and hashCode both use only the name.
 */
package dogma.djm;

import dogma.djm.entity.ManagerEntity;

public class ActiveConfigManager extends ManagerEntity {

    public ConfigManager getManager() {
        return manager;
    }

    public String getName() {
        return attrib.name;
    }

    public boolean isLocallyOwned() {
        return state.ownedByLocalCM;
    }

    public int getNodes() {
        return state.nodes;
    }

    public int getNumAvailableNodes() {
        return state.availableNodes;
    }

    public int getCPUs() {
        return state.cpus;
    }

    /**
     * The Object overload casts and delegates, so passing anything but a ConfigManagerState throws
     * ClassCastException.
     */
    public void setState(Object newState) {
        setState((ConfigManagerState)newState);
    }

    /**
     * Replacing the state also stamps the inherited lastUpdateTime with the current wall-clock
     * time.
     */
    public void setState(ConfigManagerState state) {
        this.state = state;
        lastUpdateTime = System.currentTimeMillis();
    }

    public ConfigManagerState getState() { 
        return state; 
    }
    
    public boolean equals(Object o) {
        return ((ActiveConfigManager)o).
            getName().equals(
               getName());
            }

    public int hashCode() {
        return getName().hashCode();
    }

    ActiveConfigManager(ConfigManager manager, 
                        ConfigManagerAttrib attrib,
                        ConfigManagerState state) {
        this.manager = manager;
        this.attrib = attrib;
        this.state = state;
    }

    ConfigManager manager;
    ConfigManagerAttrib attrib;
    ConfigManagerState state;
}
