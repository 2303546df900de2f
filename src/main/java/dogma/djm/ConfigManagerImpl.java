package dogma.djm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import dogma.djm.cmconsole.CMConsole;
import dogma.djm.entity.EntityList;
import dogma.djm.entity.ManagerEntityList;
import dogma.djm.resource.ApplicationReq;
import dogma.djm.resource.ClusterAttrib;
import dogma.djm.resource.CommandRunner;
import dogma.djm.resource.FamilyAttrib;
import dogma.djm.resource.NodeContract;
import dogma.djm.resource.ParseException;
import dogma.djm.resource.ResolutionException;
import dogma.djm.resource.ResourceDefStore;
import dogma.djm.resource.ResourceParser;
import dogma.djm.util.VectorListModel;
import dogma.stdio.OutStream;
import dogma.stdio.OutStreamDisplayer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ListModel;

/**
 * The Configuration Manager: nodes and other CMs register with it, it schedules the jobs on its
 * nodes and routes the messages between the nodes and itself.
 */
public class ConfigManagerImpl extends UnicastRemoteObject
                               implements ConfigManager, PublicConfigManager {

    // The port of the HTTP server that serves files to the nodes
    public static final int HTTP_PORT = 8180;
    // Buffer key of the messages sent with a null key
    private static final Object NULL_KEY = new Object();
    // Milliseconds between two states sent to the other CMs
    private static final int CM_UPDATE_INTERVAL = 5000;

    private String cmHostName;
    private Registry registry;
    private CMMessenger messenger;
    private ActiveNodeTracker nodeTracker;
    ActiveCMTracker cmTracker;
    private ManagerEntityList cmList;
    private ManagerEntityList nodeList;
    private FileIOController fileIOController;
    private OutStreamDisplayer outStreamDisplayer;
    private CommandRunner commandRunner;
    private VectorListModel resourceDefStores;
    private HttpServer httpServer;
    // URL path -> File served by the HTTP server
    private Hashtable httpAliases = new Hashtable();
    private JobScheduler jobScheduler;
    // Jobs made by createJob and addToJob, which the scheduler does not know
    private Vector ownJobs = new Vector();
    private Vector cmUpdateListeners = new Vector();
    private UserAttrib defaultUser;
    CMConsole console;

    /**
     * The CM's own message buffers, keyed by the sender's name.
     */
    private class CMMessenger extends Messenger {
        public void sendMessage(Object message, Object to, Object tag) throws DJMException {
            try {
                ConfigManagerImpl.this.sendMessage(message, to, tag);
            } catch (RemoteException e) {
                throw new DJMException(e.getMessage());
            }
        }
    }

    private static Object key(Object bufKey) {
        return (bufKey == null) ? NULL_KEY : bufKey;
    }

    /*
     * ConfigManager
     */

    public void registerNode(NodeManager nm, String hostname, NodeContract nodeCtrl)
        throws RemoteException {
        ClusterAttrib cluster = null;
        FamilyAttrib family = null;
        for (int i = 0; i < resourceDefStores.size(); i++) {
            ResourceDefStore store = (ResourceDefStore)resourceDefStores.elementAt(i);
            if (cluster == null)
                cluster = store.getNodeClusterAttrib(hostname);
            if (family == null)
                family = store.getNodeFamilyAttrib(hostname);
        }
        int cpus = (family != null && family.cpuInfoAvailable()) ?
            family.getNumCPUs() : nm.detectCPUs();
        if (nodeCtrl == null && family != null)
            nodeCtrl = family.getNodeContract();
        nodeTracker.registerNode(nm, new NodeAttrib(hostname, cpus, nodeCtrl, cluster));
        System.out.println("Registered node " + hostname);
        fireUpdate();
    }

    public void registerConfigManager(ConfigManager cm, String cmShortName) {
        cmTracker.registerConfigManager(cm, cmShortName);
        fireUpdate();
    }

    public void unregisterNode(String hostname) {
        nodeTracker.unregisterNode(hostname);
        fireUpdate();
    }

    public void unregisterConfigManager(String cmName) {
        cmTracker.unregisterConfigManager(cmName);
        fireUpdate();
    }

    public void updateNodeState(String nmName, NodeState ns) {
        nodeTracker.updateNodeState(nmName, ns);
        fireUpdate();
    }

    public void updateCMState(String cmName, ConfigManagerState cms) {
        cmTracker.updateCMState(cmName, cms);
        fireUpdate();
    }

    /**
     * Shuts this CM down on its own thread: its owned CMs, its jobs, its registration. The nodes
     * find the CM gone and follow their disconnect action.
     */
    public void requestShutdown() {
        new Thread("CM shutdown") {
            public void run() {
                cmTracker.shutdownOwnedCMs();
                cmTracker.informNonOwnedCMsOfShutdown(cmHostName);
                jobScheduler.shutdown();
                synchronized (nodeList) {
                    for (int i = nodeList.size() - 1; i >= 0; i--)
                        nodeTracker.unregisterNode(((ActiveNode)nodeList.elementAt(i)).getName());
                }
                try {
                    registry.unbind("ConfigManager");
                } catch (Exception e) { }
                if (httpServer != null)
                    httpServer.stop(0);
                System.out.println("CONFIGURATION MANAGER SHUTDOWN");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) { }
                System.exit(0);
            }
        }.start();
    }

    /**
     * A node's threads for the job have ended: the node leaves the job.
     */
    public void removeNodeFromJob(String jobNode, JobAttrib job, boolean relinquish) {
        showKeptOutput(jobNode);
        ActiveJob activeJob = jobScheduler.getActiveJobByAttrib(job);
        if (activeJob == null) {
            activeJob = getOwnJob(job);
            ActiveNode node = (activeJob != null) ? findNode(activeJob, jobNode) : null;
            if (node != null) {
                activeJob.removeLocalNode(node);
                if (activeJob.getNumLocalNodes() == 0)
                    ownJobs.removeElement(activeJob);
            }
            return;
        }
        ActiveNode node = findNode(activeJob, jobNode);
        if (node == null)
            node = nodeTracker.getActiveNodeByName(jobNode);
        if (node != null)
            jobScheduler.removeNodeFromJob(node, job, relinquish);
    }

    // A node that keeps its output (Memory or File mode) sends it here when it leaves a job
    private void showKeptOutput(String nodeName) {
        NodeManager nm = getNodeManager(nodeName);
        try {
            int mode = (nm != null) ? nm.getOutputMode() : OutStream.OM_BYPASS;
            if (mode == OutStream.OM_MEMORY || mode == OutStream.OM_FILE)
                nm.requestDisplayUpdate();
        } catch (RemoteException e) { }
    }

    private ActiveNode findNode(ActiveJob job, String name) {
        for (int i = 0; i < job.getNumLocalNodes(); i++)
            if (job.getLocalNode(i).getName().equals(name))
                return job.getLocalNode(i);
        return null;
    }

    private ActiveJob getOwnJob(JobAttrib job) {
        synchronized (ownJobs) {
            for (int i = 0; i < ownJobs.size(); i++)
                if (((ActiveJob)ownJobs.elementAt(i)).getAttrib().equals(job))
                    return (ActiveJob)ownJobs.elementAt(i);
        }
        return null;
    }

    private ActiveJob getJob(JobAttrib job) {
        ActiveJob activeJob = jobScheduler.getActiveJobByAttrib(job);
        return (activeJob != null) ? activeJob : getOwnJob(job);
    }

    /**
     * Reserves up to numNodes available nodes for the job on behalf of client and adds them to
     * the job, which is made here if this CM does not run it yet.
     * @return the number of nodes added
     */
    public int addToJob(ConfigManager client, JobAttrib job, int numNodes) {
        Vector nodes = reserveNodes(job, numNodes, null);
        ActiveJob activeJob;
        synchronized (ownJobs) {
            activeJob = getJob(job);
            if (activeJob == null && nodes.size() > 0) {
                activeJob = new ActiveStaticJob(job, client);
                ownJobs.addElement(activeJob);
            }
        }
        for (int i = 0; i < nodes.size(); i++)
            activeJob.addLocalNode((ActiveNode)nodes.elementAt(i), 1);
        return nodes.size();
    }

    /**
     * Marks and reserves up to max available nodes that meet the contract.
     */
    private Vector reserveNodes(JobAttrib job, int max, NodeContract contract) {
        Vector nodes = new Vector();
        synchronized (nodeList) {
            for (int i = 0; i < nodeList.size() && nodes.size() < max; i++) {
                ActiveNode node = (ActiveNode)nodeList.elementAt(i);
                if (node.isAvailable() &&
                    (contract == null || contract.isMetBy(node.getContract()))) {
                    node.setScheduledJob(job);
                    nodes.addElement(node);
                }
            }
        }
        for (int i = nodes.size() - 1; i >= 0; i--) {
            ActiveNode node = (ActiveNode)nodes.elementAt(i);
            boolean reserved;
            try {
                reserved = node.getManager().reserve(job);
            } catch (RemoteException e) {
                nodeTracker.checkEntityForFailure(node);
                reserved = false;
            }
            if (!reserved) {
                node.setScheduledJob(null);
                nodes.removeElementAt(i);
            }
        }
        return nodes;
    }

    /**
     * Stops the job on its own thread: the caller may hold another CM's scheduler.
     */
    public void stopJob(final JobAttrib job) {
        new Thread("stopJob " + job) {
            public void run() {
                ActiveJob ownJob = getOwnJob(job);
                if (ownJob != null) {
                    ownJob.stop();
                    ownJobs.removeElement(ownJob);
                } else
                    jobScheduler.cancelJob(job);
            }
        }.start();
    }

    /**
     * Creates the class on every node of the job.
     * @param codebase the codebase of the class
     */
    public void createObjectOnAll(JobAttrib job, String className, String codebase,
                                  int objAffinityId, String[] args) throws CreationException {
        ActiveJob activeJob = getJob(job);
        if (activeJob instanceof ActiveStaticJob) {
            ((ActiveStaticJob)activeJob).createObjectOnAll(className, codebase, objAffinityId, args);
        } else if (activeJob instanceof ActiveDynamicJob) {
            for (int i = 0; i < activeJob.getNumLocalNodes(); i++)
                ((ActiveDynamicJob)activeJob).createObjectOnNode(activeJob.getLocalNode(i),
                    activeJob.getNodeInstances(i), codebase, className, objAffinityId, args);
        } else
            throw new CreationException("No active job " + job);
    }

    /**
     * Serves the file localFile under the URL path urlPath on the HTTP server.
     */
    public void addHttpServerAlias(String kind, String urlPath, String localFile) {
        httpAliases.put(urlPath, new File(localFile));
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        // The path as sent: a file's alias holds "//" (DOGMAdata and the absolute path)
        File file = (File)httpAliases.get(exchange.getRequestURI().toString());
        if (!exchange.getRequestMethod().equals("GET") || file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] data = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, (data.length > 0) ? data.length : -1);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
        exchange.close();
    }

    /**
     * @return the caller's host as this CM sees it
     */
    public String getLocalHostName() {
        try {
            return RemoteServer.getClientHost();
        } catch (ServerNotActiveException e) {
            return cmHostName;
        }
    }

    public String getCMHostName() {
        return cmHostName;
    }

    /**
     * A message from the node bufKey: to "CM" (or null) it lands in this CM's buffer bufKey,
     * else in the buffer bufKey of the node named toObjInstId.
     * @param fromObjInstId the message's tag
     */
    public void sendMessage(Object msg, Object bufKey, Object toObjInstId, Object fromObjInstId)
        throws RemoteException {
        if (toObjInstId == null || toObjInstId.equals("CM"))
            messenger.addMessage(msg, key(bufKey), fromObjInstId);
        else
            deliver(msg, toObjInstId, bufKey, fromObjInstId);
    }

    private void deliver(Object msg, Object nodeName, Object bufKey, Object tag)
        throws RemoteException {
        ActiveNode node = nodeTracker.getActiveNodeByName(nodeName.toString());
        if (node == null)
            throw new RemoteException("unknown node " + nodeName);
        node.getManager().addMessage(msg, bufKey, tag);
    }

    /**
     * Waits for the message with the tag objInstId in this CM's buffer bufKey.
     */
    public Object receiveMessage(Object bufKey, Object objInstId) {
        return messenger.recvMessage(key(bufKey), objInstId);
    }

    public Vector getJobNodeNames(JobAttrib job) {
        Vector names = new Vector();
        ActiveJob activeJob = getJob(job);
        for (int i = 0; activeJob != null && i < activeJob.getNumLocalNodes(); i++)
            names.addElement(activeJob.getLocalNode(i).getName());
        return names;
    }

    // The order of a static job's nodes is the order of its ranks
    public void setJobNodeNames(JobAttrib job, Vector nodeNames) {
        ActiveJob activeJob = getJob(job);
        if (activeJob instanceof ActiveStaticJob)
            ((ActiveStaticJob)activeJob).setNodeNames(nodeNames);
    }

    public NodeManager getNodeManager(String hostName) {
        ActiveNode node = getActiveNodeByName(hostName);
        return (node != null) ? node.getManager() : null;
    }

    public void addMessage(Object msg, Object bufKey, Object objInstId) {
        messenger.addMessage(msg, key(bufKey), objInstId);
    }

    public int getFileIOControllerPort() {
        return fileIOController.getServerSocketPort();
    }

    /**
     * Queues a dynamic job on its own thread: the caller may hold another CM's scheduler.
     * @param generation the job's generation here
     * @param parentCM the CM that hands the job on
     */
    public void queueDynamicJob(final DynamicJobRequest req, final int generation,
                                final ConfigManager parentCM) {
        new Thread("queueDynamicJob") {
            public void run() {
                req.setGeneration(generation);
                req.setParentCM(parentCM);
                jobScheduler.queueDynamicJob(req);
                jobScheduler.scheduleJobs();
            }
        }.start();
    }

    public int getOutStreamMasterPort() {
        return outStreamDisplayer.getPort();
    }

    /*
     * PublicConfigManager
     */

    /**
     * Makes a job on the available nodes that meet the requirement.
     */
    public ActiveJob createJob(ApplicationReq appReq, UserAttrib attrib) throws CreationException {
        JobAttrib job = new JobAttrib(jobScheduler.getNextJobId(), attrib);
        Vector nodes = reserveNodes(job, appReq.getMaxNodes(), appReq.getNodeContract());
        ActiveStaticJob activeJob = new ActiveStaticJob(job, this);
        for (int i = 0; i < nodes.size(); i++)
            activeJob.addLocalNode((ActiveNode)nodes.elementAt(i), 1);
        if (nodes.size() == 0 || nodes.size() < appReq.getMinNodes()) {
            activeJob.stop();
            throw new CreationException("Not enough available nodes for " + appReq.getName());
        }
        ownJobs.addElement(activeJob);
        return activeJob;
    }

    /**
     * Sends a message from this CM to the node called to, or to this CM's own buffer when to
     * is null.
     */
    public void sendMessage(Object msg, Object to, Object tag) throws RemoteException {
        if (to == null)
            messenger.addMessage(msg, NULL_KEY, tag);
        else
            deliver(msg, to, "CM", tag);
    }

    public void setDisplayMode(ActiveNode node, int displayMode) {
        try {
            node.getManager().setOutStreamDest(cmHostName, getOutStreamMasterPort());
            node.getManager().setDisplayMode(displayMode);
        } catch (RemoteException e) {
            nodeTracker.checkEntityForFailure(node);
        }
    }

    public void setRemoteOutputMode(ActiveNode node, int outputMode) {
        try {
            node.getManager().setOutStreamDest(cmHostName, getOutStreamMasterPort());
            node.getManager().setOutputMode(outputMode);
        } catch (RemoteException e) {
            nodeTracker.checkEntityForFailure(node);
        }
    }

    /*
     * The console's side
     */

    public JobScheduler getJobScheduler() {
        return jobScheduler;
    }

    public ActiveNode getActiveNodeByName(String name) {
        return nodeTracker.getActiveNodeByName(name);
    }

    public CommandRunner getCommandRunner() {
        return commandRunner;
    }

    public ActiveNodeTracker getNodeTracker() {
        return nodeTracker;
    }

    public ListModel getResourceDefStores() {
        return resourceDefStores;
    }

    public UserAttrib getDefaultUser() {
        return defaultUser;
    }

    public void addCMUpdateListener(CMUpdateListener listener) {
        cmUpdateListeners.addElement(listener);
    }

    private void fireUpdate() {
        for (int i = 0; i < cmUpdateListeners.size(); i++)
            ((CMUpdateListener)cmUpdateListeners.elementAt(i)).updateOccurred();
    }

    /**
     * Reads a resource definition store and shows it in the console.
     */
    public void readResourceStoreDef(InputStream in) throws ParseException, ResolutionException {
        ResourceDefStore store = ResourceParser.readResourceDefStore(in, this);
        // The store's frame must exist before the store is listed
        if (console != null)
            console.addResourceDefStore(store);
        resourceDefStores.addElement(store);
    }

    ConfigManagerImpl(int port, String cmHostName, Registry registry) throws RemoteException {
        super();
        this.cmHostName = cmHostName;
        this.registry = registry;
        messenger = new CMMessenger();
        nodeTracker = new ActiveNodeTracker("NodeTracker.log");
        nodeList = nodeTracker.createEntityListChild(EntityList.NO_INTERNAL_UPDATER);
        cmTracker = new ActiveCMTracker(new Configuration());
        fileIOController = new FileIOController();
        try {
            outStreamDisplayer = new OutStreamDisplayer();
        } catch (IOException e) {
            throw new RemoteException("Unable to receive node output", e);
        }
        commandRunner = new CommandRunner();
        commandRunner.addVariable("CM_NAME", cmHostName);
        commandRunner.addVariable("CM_PORT", "" + port);
        resourceDefStores = new VectorListModel();
        defaultUser = new UserAttrib(System.getProperty("user.name"), 0);
        try {
            httpServer = HttpServer.create(new InetSocketAddress(cmHostName, HTTP_PORT), 0);
            httpServer.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    serveHttp(exchange);
                }
            });
            httpServer.start();
        } catch (IOException e) {
            System.out.println("No HTTP server on port " + HTTP_PORT + ": " + e);
        }
        jobScheduler = new JobScheduler(this, nodeTracker, cmTracker);
        cmList = cmTracker.createEntityListChild(EntityList.NO_INTERNAL_UPDATER);
        new Thread(new Runnable() {
            public void run() {
                sendCMStates();
            }
        }, "CM state updater").start();
    }

    /**
     * Every few seconds, sends this CM's nodes, available nodes and CPUs to each CM it knows; a CM
     * that does not answer is checked and dropped.
     */
    private void sendCMStates() {
        while (true) {
            try {
                Thread.sleep(CM_UPDATE_INTERVAL);
            } catch (InterruptedException e) { }
            Vector cms = new Vector();
            synchronized (cmList) {
                for (int i = 0; i < cmList.size(); i++)
                    cms.addElement(cmList.elementAt(i));
            }
            for (int i = 0; i < cms.size(); i++) {
                ActiveConfigManager acm = (ActiveConfigManager)cms.elementAt(i);
                // Ownership as the receiver sees it
                ConfigManagerState state = new ConfigManagerState(!acm.isLocallyOwned());
                synchronized (nodeList) {
                    for (int j = 0; j < nodeList.size(); j++) {
                        ActiveNode node = (ActiveNode)nodeList.elementAt(j);
                        state.nodes++;
                        state.cpus += node.getCPUs();
                        if (node.isAvailable())
                            state.availableNodes++;
                    }
                }
                try {
                    acm.getManager().updateCMState(cmHostName, state);
                } catch (RemoteException e) {
                    cmTracker.checkEntityForFailure(acm);
                }
            }
        }
    }

    /**
     * Registers this CM with its parent, which owns it from then on, and tracks the parent as a CM
     * this one does not own.
     */
    void registerWithParent(ConfigManager parent) throws RemoteException, InterruptedException {
        parent.registerConfigManager(this, cmHostName);
        String name = parent.getCMHostName();
        cmTracker.registerConfigManager(parent, name);
        // The tracker adds it on its own thread
        while (cmTracker.getActiveCMByName(name) == null)
            Thread.sleep(10);
        cmTracker.updateCMState(name, new ConfigManagerState(false));
    }

    /**
     * Starts a Configuration Manager: [-port N] [-name host] [-parent host:port] [resource-file ...]
     */
    public static void main(String[] args) {
        int port = Registry.REGISTRY_PORT;
        String host = System.getProperty("java.rmi.server.hostname");
        String parent = null;
        Vector files = new Vector();
        try {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-port"))
                    port = Integer.parseInt(args[++i]);
                else if (args[i].equals("-name"))
                    host = args[++i];
                else if (args[i].equals("-parent"))
                    parent = args[++i];
                else
                    files.addElement(args[i]);
            }
            if (host == null)
                host = InetAddress.getLocalHost().getHostName();
            Registry registry;
            try {
                registry = LocateRegistry.createRegistry(port);
            } catch (ExportException e) {
                registry = LocateRegistry.getRegistry(port);
            }
            ConfigManagerImpl cm = new ConfigManagerImpl(port, host, registry);
            // The console must exist before any node registers
            if (!GraphicsEnvironment.isHeadless())
                cm.console = new CMConsole(cm);
            for (int i = 0; i < files.size(); i++) {
                try {
                    cm.readResourceStoreDef(new FileInputStream((String)files.elementAt(i)));
                } catch (Exception e) {
                    System.out.println("Unable to read " + files.elementAt(i));
                    e.printStackTrace();
                }
            }
            registry.rebind("ConfigManager", cm);
            if (parent != null)
                cm.registerWithParent((ConfigManager)Naming.lookup("rmi://" + parent + "/ConfigManager"));
            System.out.println("Configuration Manager " + host + " ready on port " + port);
        } catch (Exception e) {
            System.out.println("usage: ConfigManagerImpl [-port N] [-name host] [-parent host:port] [resource-file ...]");
            e.printStackTrace();
            System.exit(1);
        }
    }
}
