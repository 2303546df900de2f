/*
 * Tracks the config managers currently registered, kept in the inherited entityList, and sums
 * their node, available-node and CPU counts. Registration takes attributes from the Configuration,
 * creates new ones for unknown names, and replaces any entry under the same name. A nested failure
 * handler probes each manager remotely and unregisters those that fail to answer. Shutdown asks
 * locally owned managers to stop, while informNonOwnedCMsOfShutdown tells the others to drop a
 * named manager. Every loop over entityList holds that list's lock.
 */
package dogma.djm;

import dogma.djm.entity.ManagerEntityFailureHandler;
import dogma.djm.entity.ManagerEntityTracker;

import java.rmi.RemoteException;
import java.util.Vector;

public class ActiveCMTracker extends ManagerEntityTracker {

    /**
     * Each registration starts from a fresh ConfigManagerState built with true, so a state from an
     * earlier registration under this name is not carried over.
     */
    void registerConfigManager(ConfigManager mgr, 
                               String cmName) {
        ConfigManagerAttrib attrib = 
            configuration.findCMAttrib(cmName);
        if (attrib == null) {
            attrib = new ConfigManagerAttrib(cmName);
        }
        ConfigManagerState state = 
            new ConfigManagerState(true);

        // Replace any existing registration under the same name
        synchronized (entityList) {
            ActiveConfigManager oldAcm = 
                getActiveCMByName(cmName);

            // The old entry is unregistered and removed, and the new one is added, all inside one
            // lock. A loop holding the same lock therefore never sees both entries at once.
            if (oldAcm != null) {
                unregisterManagerEntity(cmName);
                entityList.entityRemoved(oldAcm);
            }
            entityList.entityAdded(
                new ActiveConfigManager(mgr, 
                                        attrib, 
                                        state));
        }
        System.out.println("registered: "+cmName);
    }

    void unregisterConfigManager(String cmName) {
        unregisterManagerEntity(cmName);
    }
  
    /**
     * The lookup is by name; the list is notified of a state change whether or not an entry
     * matched.
     */
    void updateCMState(String cmName, 
                       ConfigManagerState state) {
        ActiveConfigManager acm = 
            getActiveCMByName(cmName);
        if (acm != null) { 
            acm.setState(state);
        }
        entityList.entityStateChanged(acm, 0);
    }

    /**
     * Sums each manager's node count; an empty list gives 0, and managers reporting 4 and 6 nodes
     * give 10.
     */
    public int getNumActiveNodes() {
        synchronized (entityList) {
            int totalNodes = 0;
            for (int i = 0; i < entityList.size(); i++) {
                ActiveConfigManager acm = 
                    (ActiveConfigManager)(entityList.elementAt(i));
                totalNodes += acm.getNodes(); 
            }
            return totalNodes;
        }
    }

    public int getNumActiveCPUs() {
        synchronized (entityList) {
            int totalCPUs = 0;
            for (int i = 0; i < entityList.size(); i++) {
                ActiveConfigManager acm = 
                    (ActiveConfigManager)(entityList.elementAt(i));
                totalCPUs += acm.getCPUs(); 
            }
            return totalCPUs;
        }
    }

    public int getNumAvailableNodes() {
        synchronized (entityList) {
            int totalNodes = 0;
            for (int i = 0; i < entityList.size(); i++) {
                ActiveConfigManager acm = 
                    (ActiveConfigManager)(entityList.elementAt(i));
                totalNodes += acm.getNumAvailableNodes(); 
            }
            return totalNodes;
        }
    }

    /**
     * Only locally owned managers are asked to shut down. Managers whose call throws
     * RemoteException are collected in downCMs, which is used only to print one message.
     * shuttingDown stays true until every manager has been tried.
     */
    void shutdownOwnedCMs() {

        shuttingDown = true;
        Vector downCMs = null;

        synchronized (entityList) {
            for (int i = 0; i < entityList.size(); i++) {
                ActiveConfigManager acm = 
                    (ActiveConfigManager) entityList.elementAt(i);
                if (acm.isLocallyOwned()) {
                    try {
                        acm.manager.requestShutdown();
                    } catch (RemoteException e) {
                        if (downCMs == null) {
                           downCMs = new Vector();
                        }
                        downCMs.addElement(acm);
                    }
                }
            }
        }

        if (downCMs != null) {
            System.out.println("Some configManagers failed to shutdown");
        }
        shuttingDown = false;
    }

    /**
     * A RemoteException from one manager is printed, and the loop goes on to the next one.
     */
    void informNonOwnedCMsOfShutdown(String name) {
        synchronized (entityList) {
            for (int i = 0; i < entityList.size(); i++) {
                ActiveConfigManager acm = 
                    (ActiveConfigManager) entityList.elementAt(i);
                if (!acm.isLocallyOwned()) {
                    try {
                        acm.manager.unregisterConfigManager(name);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    ActiveConfigManager getActiveCMByName(String name) {
        return (ActiveConfigManager)getManagerEntityByName(name); 
    }

    int getNumActiveCMs() {
        return entityList.size();
    }

    ActiveCMTracker(Configuration configuration) {
        this.configuration = configuration;
        // The failure handler keeps a reference back to this tracker so it can unregister a failed
        // manager by name.
        failureHandler = new CMFailureHandler(this);
    }

    /**
     * Any exception from the remote getLocalHostName call counts as a failure. A failed manager is
     * then unregistered through the tracker by its name.
     */
    static class CMFailureHandler extends ManagerEntityFailureHandler {
        public void handleBadManagerEntity(Object mgrEntity) {
            ActiveConfigManager acm = 
                (ActiveConfigManager) mgrEntity;
            tracker.unregisterConfigManager(acm.getName());
            System.out.println("Detected ConfigManager failure");
            System.out.println("UNREGISTERING CM: " + acm.getName());
        }
        protected boolean checkManagerEntity(Object mgrEntity) {
            ActiveConfigManager acm = 
                (ActiveConfigManager) mgrEntity;
            boolean result = false;
            try {
                acm.getManager().getLocalHostName();
                result = true;
            } catch (Exception e) {
                result = false;
            }
            return result;
        }
        CMFailureHandler(ActiveCMTracker tracker) {
            this.tracker = tracker;
        }
        private final ActiveCMTracker tracker;
    }

    private Configuration configuration;
    private boolean shuttingDown;
}
