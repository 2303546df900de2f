/*
 * Keeps the live nodes in the inherited entity list, each an ActiveNode looked up by name, and
 * appends a timestamped line to the NodeTracker log for each registration and unregistration.
 * Registration builds the node with a fresh state and sets its activation time. State updates
 * reach only names already listed. A NodeFailureHandler, set up in the constructor, probes a
 * node's manager with a remote call and unregisters the node when that call throws.
 */
package dogma.djm;

import dogma.djm.entity.ManagerEntityFailureHandler;
import dogma.djm.entity.ManagerEntityTracker;
import dogma.djm.log.LogController;
import dogma.djm.log.LogOutputStream;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Tracks the registered nodes by name and logs each registration and unregistration, one line
 * each, to the NodeTracker log.
 */
public class ActiveNodeTracker extends ManagerEntityTracker {

    /**
     * Null when the log file could not be opened, in which case log writes nothing.
     */
    private LogOutputStream logStream;

    void registerNode(NodeManager nm, NodeAttrib attrib) {
        ActiveNode node = new ActiveNode(nm, attrib, new NodeState());
        node.setActivationTime();
        // Replaces a node registered under the same name
        entityList.entityAdded(node);
        log("Registered " + attrib.name);
    }

    void unregisterNode(String name) {
        // Only a listed name is logged, so an unknown or repeated name leaves no log line.
        if (getActiveNodeByName(name) != null)
            log("UN-Registered " + name);
        unregisterManagerEntity(name);
    }

    // An unknown name is ignored: its registration may still be on its way into the list
    void updateNodeState(String name, NodeState state) {
        ActiveNode node = getActiveNodeByName(name);
        if (node != null) {
            node.setState(state);
            // Reported to the entity list only after the new state is set on the node.
            entityList.entityStateChanged(node, 0);
        }
    }

    public ActiveNode getActiveNodeByName(String name) {
        return (ActiveNode)getManagerEntityByName(name);
    }

    /**
     * Synchronized so that lines from concurrent calls do not interleave; an I/O failure is
     * printed and that event is dropped.
     */
    private synchronized void log(String event) {
        try {
            if (logStream != null)
                logStream.writeLine(event + " Time " + new Date());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    ActiveNodeTracker(String logFile) {
        // Set before the log is opened, so failure handling works even if opening the log throws.
        failureHandler = new NodeFailureHandler(this);
        try {
            // Opened in append mode, so the log keeps the lines of earlier runs.
            logStream = new LogOutputStream(new FileOutputStream(logFile, true));
            LogController.createOutputLog("NodeTracker", logStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A node that does not answer is unregistered.
     */
    static class NodeFailureHandler extends ManagerEntityFailureHandler {
        private final ActiveNodeTracker tracker;

        protected boolean checkManagerEntity(Object mgrEntity) {
            try {
                ((ActiveNode)mgrEntity).getManager().getOutputMode();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        protected void handleBadManagerEntity(Object mgrEntity) {
            String name = ((ActiveNode)mgrEntity).getName();
            // Goes through the tracker so that the removal is also logged.
            tracker.unregisterNode(name);
            System.out.println("UNREGISTERING NODE: " + name);
        }

        NodeFailureHandler(ActiveNodeTracker tracker) {
            this.tracker = tracker;
        }
    }
}
