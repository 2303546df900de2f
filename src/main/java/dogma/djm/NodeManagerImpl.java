package dogma.djm;

import dogma.djm.process.NativeAppController;
import dogma.djm.resource.NativeApp;
import dogma.djm.resource.NodeContract;
import dogma.process.ProcessController;
import dogma.stdio.OutStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/*
 * The NodeManager implementation and main entry class
 * for all DOGMA users
 */

public class NodeManagerImpl extends UnicastRemoteObject 
                             implements NodeManager, DJM {

    /*
     * static variables
     */

    // Number of CPUs. TODO - find a way to detect this
    private static int cpus = 1;
    // Auto-flushing writer on top of outStream
    public static java.io.PrintWriter out;
    // The stream that System.out and System.err are
    // redirected to
    private static OutStream outStream = new OutStream(System.out);
    // Controls whether additional debugging information is displayed
    // to the console
    private static final boolean debug = false;
    // A reference to the single instance of this class allowed 
    // in a single JVM
    private static NodeManagerImpl nodeManagerImpl;


    static { 
        out = new PrintWriter(outStream, true);
        java.io.PrintStream newStream = new java.io.PrintStream(outStream);
        try {
            System.setOut(newStream);
            System.setErr(newStream);
        } catch (Exception e) {
            System.out.println("Unable to redirect stdio and stderr.");
        }
    }

    /*
     * private variables
     */

    // The address of this node as passed to the constructor
    private String hostname;
    // The host running the Configuration Manager as passed to the constructor
    private String cmName;
    // The port used in connections with the Configuration Manager
    private int cmPort;
    // A object that manages the displayed node state
    private NodeStateWorker nodeStateWorker;
    // A reference to the Configuration Manager. Rebound if the
    // connection with the Configuration Mananger is lost and 
    // reregistered with the new Configuration Mananger
    private ConfigManager configManager;
    // Handles user code execution
    private ObjectController objectController;
    // The information internal to this node
    private NodeState nodeState;
    // Handles messages to and from user code
    private NodeMessenger nodeMessenger;
    // Handles operations on native processes
    private ProcessController processController;
    // Prespecified node attributes.
    private NodeContract nodeContract;
    // A "pseudo parent" applet when this node is running 
    // as an applet
    NodeManagerApplet2 applet; 
    // Handles the ensuring that native processes are installed
    // on the local node
    private NativeAppController nativeAppController;

    /**
     * Asks the Configuration Manager for the local host name
     */
    void check() throws RemoteException {
        configManager.getLocalHostName();
    }

    NodeState getState() {
        return nodeState;
    }

    ConfigManager getConfigManager() {
        return configManager;
    }

    public String getHostname() {
        return hostname;
    }

    // Once the NodeManager has been created, run 
    // initialization:
    //   (1) Bind to the Configuration Manager
    //   (2) Get the hostname from the Configuration Manager if
    //       none was specified
    //   (3) Create the worker that updates the node state
    //   (4) Register with the Configuration Manager
    private void init() throws Exception {
        String url = "rmi://" + cmName + ":" + cmPort + "/" + 
                    "ConfigManager";

        configManager = (ConfigManager)Naming.lookup(url);
        if (hostname.equals("127.0.0.1"))
            hostname = configManager.getLocalHostName();
        nodeStateWorker = new NodeStateWorker(hostname, this, 
                                        configManager, cmName, cmPort);
        configManager.registerNode(this, hostname, nodeContract);

        System.out.println("NODE SUCCESSFULLY REGISTERED");

        outStream.setMyHostName(hostname);
        outStream.setFileName(hostname + ".out");
    }

    /**
     * Asynchronously shuts down the node, informing the Configuration Manager
     */
    public void requestShutdown() {
        new ShutdownRequester(true);
    }
    
    /**
     * Asynchronously shuts down the node without informing the Configuration Manager
     *@param updateCM not used
     */
    public void requestShutdown(boolean updateCM) {
        new ShutdownRequester(false);
    }

    class ShutdownRequester implements Runnable {
        private boolean informCM;
        //Asynchronously shutdown node

        public void run() {
            shutdown(informCM);
        }

        ShutdownRequester(boolean informCM) {
            this.informCM = informCM;
            (new Thread(this)).start();
        }
    }

    /**
     * Shuts down the client
     *@param updateCM If true, the node will inform the Configuration Manager of its shutdown
     */
    void shutdown(boolean updateCM) {
        nodeStateWorker.stop();
        objectController.shutdown();
        if (updateCM)
            try {
                configManager.unregisterNode(hostname);
            } catch (RemoteException e) { e.printStackTrace(); }
        
        System.out.println("SHUTDOWN");
        System.out.flush();
        System.err.flush();
        if (processController != null) processController.stopAllProcesses();

        if (!DJMApplet.runningAsApplet())
            new Terminator(3);
        else
            shutdownApplet();
                    
        System.out.flush();
        System.err.flush();
    }

    private void shutdownApplet() {
        if (applet != null)
            applet.restartApplet();
    }

    /**
     *@param action Sets the action to perform when a connection with the Configuration Manager is lost.
     */
    public void setCMDisconnectAction(int action) {
        nodeState.setCMDisconnectAction(action);
    }

    /**
     * CMDisconnectAction is the action we take when we lose contact with the
     * central scheduling manager.
     */
    void cmConnectionLost() {
          switch (nodeState.getCMDisconnectAction()) {
        case 0:
            shutdown(false);
            break;
        case 1:
            // Pause until we reconnect to the Configuration Manager
            nodeStateWorker.stop();
            objectController.shutdown();
            setOutputMode(OutStream.OM_BYPASS);
            System.out.println("WAITING FOR CM RECONNECT");
            System.out.flush();
            System.err.flush();
            if (processController != null) processController.stopAllProcesses();
            new CMConnectionRestorer(10000, this);
            break;
        default:
            shutdown(false);
        }
    }

    class CMConnectionRestorer implements Runnable {
        private int retryInterval;
        private boolean running;
        private NodeManagerImpl nodeManagerImpl;

        public void run() {
            while (running) {
                try {
                    Thread.sleep(retryInterval);
                    configManager = (ConfigManager)Naming.lookup("rmi://" +
                                cmName + ":" + cmPort + "/" +
                                "ConfigManager");
                } catch (Exception e) { configManager = null; }
                if (configManager != null) {
                    try {
                        configManager.registerNode(nodeManagerImpl, hostname, nodeContract);
                        running = false;
                        objectController.restart();
                        nodeStateWorker.restart(configManager);
                        System.out.println("NODE SUCCESSFULLY RE-REGISTERED");
                    } catch (Exception e) { 
                        configManager = null; 
                    }
                }
                if (running) System.out.println("Connection not yet restored");
            }
        }

        CMConnectionRestorer(int retryInterval, NodeManagerImpl nodeManagerImpl) {
            this.retryInterval = retryInterval;
            this.nodeManagerImpl = nodeManagerImpl;
            running = true;
            (new Thread(this)).start();
        }
    }

    // Flush all output streams
    void flushAllOutput() {
        try {
            System.out.flush();
            System.err.flush();
            out.flush();
            outStream.flush();
        } catch (IOException e) { }
    }

    /**
     * Sets the output mode for this node's output
     *@param outputMode The new output mode
     */
    public void setOutputMode(int outputMode) {
        outStream.setOutputMode(outputMode);
    }    
    
    /**
     * @return Returns the current DOGMA output mode
     */
    public int getOutputMode() {
        return outStream.getOutputMode();
    }

    /**
     * To be called by the Configuration Manager to tell the node to update the display
     */
    public void requestDisplayUpdate() {
        outStream.updateDisplay();
    }
    
    /**
     * Sets the destination of this node's output
     */
    public void setOutStreamDest(String dest, int destType) {
        outStream.setDest(dest, destType);
    }
    
    public void setDisplayMode(int mode) {
        outStream.setDisplayMode(mode);
    }
    
    /**
     * Returns whether or not the node is applet based
     */
    public boolean isAppletBased() {
        return DJMApplet.runningAsApplet();
    }
        
    /**
     * Starts the node. <b>Note: For use by NodeManagerApp Only</b>
     * @param hostname The local hostname (if the user should not specify it)
     * @param cmName The hostname of the master
     * @param cmPort The master's port
     * @param nodeContract The attributes of this node
     * @return A remote reference to the created node
     */
    static NodeManagerImpl start(String hostname, String cmName, int cmPort, 
                                 NodeContract nodeContract) {
        if (nodeManagerImpl != null) {
            System.out.println("Multiple calls to start???");
        } else {
            try {
                nodeManagerImpl = new NodeManagerImpl(hostname, cmName, cmPort, 
                                                      nodeContract);
                nodeManagerImpl.init();
            } catch (Exception e) {
                e.printStackTrace();
                nodeManagerImpl = null;
            }
        }

        return nodeManagerImpl;
    }

    public void ensureNativeAppInstalled(NativeApp nativeApp) {
        nativeAppController.ensureNativeAppInstalled(nativeApp);
    }

    /**
     * Creates an instance of a user class
     * @param code The code source used to load and create the object
     * @param className The name of the class to create
     * @param jAttrib The JobAttrib describing the job to which the object will belong
     * @param uniqueID The node's unique ID
     * @param args The command line arguments passed to the user
     * @param termCount The number of objects still running for this job. Used to inform
                        the Configuration Manager when the job is finished
     * @return A remote reference to the newly created object
     */
    public Remote createObject(String code, String className, JobAttrib jAttrib, 
                               int uniqueID, String args[], int termCount) throws CreationException {
        return objectController.createObject(code, className, jAttrib, uniqueID, 
                                             args, termCount);
    }
    
    /**
     * Attempts to reserve the node for execution.
     * @param jAttrib The JobAttrib describing the job this node is to be reserved for
     * @return Whether or not the node was reserved
     */
    public boolean reserve(JobAttrib jAttrib) {
        if (objectController.reserve(jAttrib)) {
            nodeStateWorker.setScheduledJob(jAttrib);
            return true; 
        } else return false;
    }
    
    /**
     * Stops the given job on this node.
     *@param attrib The attrib of the job to stop.
     */
    public void stopJob(JobAttrib attrib) {
        objectController.stopJob(attrib);
    }

    void addCMHttpServerAlias(String path, String file, String ns) throws RemoteException {
        configManager.addHttpServerAlias(path, file, ns);
    }
    
    /**
     * Sets whether or not this node will allow applications to execute on it
     *@param status true if this node will accept applications
     */
    public void setAcceptsJobs(boolean status) {
        nodeStateWorker.setAcceptsJobs(status);
    }

    public int detectCPUs() {
        return cpus;
    }

    public void sendMessage(Object msg, Object to, Object tag) {
        try {
            configManager.sendMessage(msg, hostname, to, tag);
        } catch (RemoteException e) { e.printStackTrace(); }
    }

    public void addMessage(Object msg, Object bufKey, Object tag) {
        nodeMessenger.addMessage(msg, bufKey, tag);
    }

    public Object receiveMessage(Object bufKey, Object tag) {
        return nodeMessenger.recvMessage(bufKey, tag);
    }

    public void flushMessageBuffer() {
        nodeMessenger.flushBuffer();
    }

    NodeMessenger getMessenger() { return nodeMessenger; }

    // Opens a socket to the Configuration Manager's file IO controller
    // and sends the null-terminated file name before returning the stream
    public java.io.OutputStream createCMOutputFile(String filename) throws java.io.IOException, RemoteException {
        java.io.OutputStream os;
        int ioPort = configManager.getFileIOControllerPort();
        Socket socket = new Socket(cmName, ioPort);
        os = socket.getOutputStream();
        for (int c = 0; c < filename.length(); c++)
            os.write(filename.charAt(c));
        os.write(0);
        return os;
    }

    public Process execProcess(String cmd) throws java.io.IOException {
        return processController.execProcess(cmd);
    }

    // Cannot be instantiated except by the static NodeManagerImpl
    // within this class
    NodeManagerImpl(String hostname, String cmName, int cmPort, NodeContract nodeContract) throws RemoteException {
        // Force the Terminator class to be loaded
        System.out.println(Terminator.forceClassLoadMessage);
        
        this.hostname = hostname;
        this.cmName = cmName;
        this.cmPort = cmPort;
        objectController = new ObjectController(this);
        nodeState = new NodeState();
        nodeMessenger = new NodeMessenger(this);
        this.nodeContract = nodeContract;

        String nativeAppDir;

        if (applet != null)
            nativeAppDir = applet.getNativeAppDir();
        else
            nativeAppDir = "NativeApps";
        if (nativeAppDir != null)
            nativeAppController = new NativeAppController(nativeAppDir);
        if (!DJMApplet.runningAsApplet())
            processController = new ProcessController();
    }
}
