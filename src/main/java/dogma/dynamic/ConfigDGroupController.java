/*
 * Keeps one DynamicGroupMaster per job, keyed by the job's attributes, and routes node and
 * config-manager events to it. startJob creates and starts the master, stores it, and then wakes
 * any thread waiting in ensureStarted; addNode and addCMToJob wait for that before looking up the
 * master. Node and config-manager removal do not wait. A master is dropped from the table once a
 * node removal leaves it inactive.
 */
package dogma.dynamic;

import dogma.djm.ActiveJob;
import dogma.djm.ActiveNode;
import dogma.djm.ConfigManager;
import dogma.djm.CreationException;
import dogma.djm.JobAttrib;
import dogma.djm.JobLauncher;
import dogma.djm.NodeAdder;
import dogma.djm.PublicConfigManager;
import dogma.djm.UserAttrib;
import dogma.djm.resource.ApplicationAttrib;

import java.util.Hashtable;

public class ConfigDGroupController implements JobLauncher, NodeAdder {
    private Hashtable dynamicGroupMasters;

    private Object startSynch;

    private boolean started;

    public ConfigDGroupController() {
        dynamicGroupMasters = new Hashtable();
        startSynch = new Object();
    }

    public void startJob(ActiveJob job,
                         ApplicationAttrib appAttrib,
                         String[] args,
                         PublicConfigManager configManager,
                         UserAttrib userAttrib) throws CreationException {
        DynamicGroupMaster dynamicGroupMaster;
        dynamicGroupMaster = new DynamicGroupMaster();
        dynamicGroupMaster.startJob(job, appAttrib, args, configManager, userAttrib);
        // Later lookups use the JobAttrib passed by callers, so it must equal this key under
        // equals and hashCode.
        dynamicGroupMasters.put(job.getAttrib(), dynamicGroupMaster);
        // Set once the master is registered, so a waiter finds it. The flag is never cleared, so
        // after the first startJob on this controller no caller of ensureStarted blocks again.
        started = true;
        synchronized (startSynch) {
            startSynch.notifyAll();
        }
    }

    public void addNode(ActiveNode activeNode, JobAttrib jobAttrib) throws CreationException {
        ensureStarted();
        DynamicGroupMaster dynamicGroupMaster;
        dynamicGroupMaster = (DynamicGroupMaster) dynamicGroupMasters.get(jobAttrib);
        if (dynamicGroupMaster != null) {
            dynamicGroupMaster.addNodeToJob(activeNode);
        } else {
            // Unlike addCMToJob, which does nothing when no master exists, a missing master here
            // is an error.
            throw new CreationException("Unable to find "
                    + "dynamicGroupMaster for job");
        }
    }

    public void removeNodeFromJob(String nodeName, JobAttrib jobAttrib) {
        DynamicGroupMaster dynamicGroupMaster;
        dynamicGroupMaster = (DynamicGroupMaster) dynamicGroupMasters.get(jobAttrib);
        if (dynamicGroupMaster != null) {
            dynamicGroupMaster.nodeRemoved(nodeName);
            // Removing the root node stops the job and marks the master inactive, so the entry
            // goes; other node removals keep it.
            if (!dynamicGroupMaster.isActive()) {
                dynamicGroupMasters.remove(jobAttrib);
            }
        }
    }

    public void addCMToJob(ConfigManager configManager, JobAttrib jobAttrib) {
        ensureStarted();
        DynamicGroupMaster dynamicGroupMaster;
        dynamicGroupMaster = (DynamicGroupMaster) dynamicGroupMasters.get(jobAttrib);
        if (dynamicGroupMaster != null) {
            dynamicGroupMaster.addConfigManager(configManager);
        }
    }

    public void removeCMFromJob(ConfigManager configManager, JobAttrib jobAttrib) {
        DynamicGroupMaster dynamicGroupMaster;
        dynamicGroupMaster = (DynamicGroupMaster) dynamicGroupMasters.get(jobAttrib);
        if (dynamicGroupMaster != null) {
            dynamicGroupMaster.removeConfigManager(configManager);
        }
    }

    /**
     * Waits on startSynch until started is true, rechecking after each wake-up; interrupts are
     * swallowed and the wait resumes.
     */
    private void ensureStarted() {
        synchronized (startSynch) {
            while (!started) {
                try {
                    startSynch.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
