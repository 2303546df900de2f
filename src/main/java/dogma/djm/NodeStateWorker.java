package dogma.djm;

import java.rmi.RemoteException;

/**
 * Sends the node's state to the Configuration Manager every UPDATE_INTERVAL ms, and at once
 * after a change. A failed send means the CM is lost: the worker stops and tells the node.
 */
class NodeStateWorker implements Runnable {
    // Must stay below the CM's maxUpdateInterval, or a healthy node gets checked for failure
    static final int UPDATE_INTERVAL = 10000;

    private String hostname;
    private NodeManagerImpl nm;
    private ConfigManager cm;
    private String cmName;
    private int cmPort;
    private Thread myThread;
    private boolean running;
    private boolean updatePending;

    public void run() {
        Thread me = Thread.currentThread();
        while (true) {
            ConfigManager target;
            synchronized (this) {
                if (running && myThread == me && !updatePending) {
                    try {
                        wait(UPDATE_INTERVAL);
                    } catch (InterruptedException e) { }
                }
                if (!running || myThread != me)
                    return;
                updatePending = false;
                target = cm;
            }
            try {
                target.updateNodeState(hostname, nm.getState());
            } catch (RemoteException e) {
                synchronized (this) {
                    if (!running || myThread != me)
                        return;
                    running = false;
                }
                System.out.println("Lost the Configuration Manager " + cmName + ":" + cmPort);
                nm.cmConnectionLost();
                return;
            }
        }
    }

    // Only clears the flag: it may be called on the worker's own thread
    synchronized void stop() {
        running = false;
        notifyAll();
    }

    synchronized void restart(ConfigManager cm) {
        this.cm = cm;
        updatePending = true;
        start();
    }

    private synchronized void start() {
        running = true;
        myThread = new Thread(this, "NodeStateWorker");
        myThread.start();
    }

    void setScheduledJob(JobAttrib job) {
        nm.getState().setScheduledJob(job);
        sendUpdate();
    }

    void setAcceptsJobs(boolean status) {
        NodeState state = nm.getState();
        synchronized (state) {
            state.acceptsJobs = status;
        }
        sendUpdate();
    }

    private synchronized void sendUpdate() {
        updatePending = true;
        notifyAll();
    }

    NodeStateWorker(String hostname, NodeManagerImpl nm, ConfigManager cm, String cmName, int cmPort) {
        this.hostname = hostname;
        this.nm = nm;
        this.cmName = cmName;
        this.cmPort = cmPort;
        this.cm = cm;
        // The node registers after this; its first state follows on the interval
        start();
    }
}
