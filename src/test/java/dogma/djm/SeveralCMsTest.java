package dogma.djm;

import static org.junit.jupiter.api.Assertions.*;

import dogma.djm.entity.ManagerEntityList;
import dogma.djm.resource.ApplicationAttrib;
import dogma.djm.resource.ResourceParser;

import dynamic.Task;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Several Configuration Managers: a child CM started with -parent, the states they exchange, and
 * dynamic jobs that migrate to or spread over another CM's nodes.
 */
class SeveralCMsTest {

    @AfterAll
    static void stop() {
        TestCM.stopAll();
    }

    static Process startCM(File dir, int port, String name, String... more) throws Exception {
        dir.mkdirs();
        String[] args = {"-Djava.awt.headless=true", "dogma.djm.ConfigManagerImpl", "-port", "" + port,
                         "-name", name};
        String[] all = new String[args.length + more.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        Process p = TestCM.startJava(dir, all);
        TestCM.await(name + " ready", 20000, () -> TestCM.read(new File(dir, "out.txt")).contains("ready on port"));
        return p;
    }

    static boolean printed(File dir, String text) {
        return TestCM.read(new File(dir, "out.txt")).contains(text);
    }

    @Test
    void dynamicJobsMigrateToAndSpreadOverAChildCM() throws Exception {
        File dir = Files.createTempDirectory("cms").toFile();
        int port = TestCM.freePort(), childPort = TestCM.freePort();
        Registry registry = LocateRegistry.createRegistry(port);
        ConfigManagerImpl parent = new ConfigManagerImpl(port, "127.0.0.4", registry);
        registry.rebind("ConfigManager", parent);
        String codebase = DynamicSquares.class.getProtectionDomain().getCodeSource().getLocation().toString();
        ApplicationAttrib app = (ApplicationAttrib)ResourceParser.readResourceDefStore(new ByteArrayInputStream((
            "name squares; applicationReq tree { generationSize 2 2; }\n"
            + "application dogma.djm.DynamicSquares { type dynamic; codebase \"" + codebase + "\"; applicationReq tree; }")
            .getBytes()), parent).getApps().nextElement();

        // The child registers with its parent, which owns it and learns its nodes
        Process child = startCM(new File(dir, "child"), childPort, "127.0.0.5", "-parent", "127.0.0.4:" + port);
        assertTrue(printed(new File(dir, "child"), "registered: 127.0.0.4"));
        File node6 = new File(dir, "node6"), node7 = new File(dir, "node7"), node8 = new File(dir, "node8");
        TestCM.startNode(node6, childPort, "127.0.0.6");
        TestCM.startNode(node7, childPort, "127.0.0.7");
        ActiveCMTracker cms = parent.cmTracker;
        TestCM.await("child's state", 30000, () -> cms.getActiveCMByName("127.0.0.5") != null
                     && cms.getActiveCMByName("127.0.0.5").getNumAvailableNodes() == 2);
        ActiveConfigManager acm = cms.getActiveCMByName("127.0.0.5");
        assertTrue(acm.isLocallyOwned());
        assertEquals(2, acm.getNodes());
        assertTrue(acm.getCPUs() >= 2);

        // The parent has no node: its job moves to the child, whose nodes run it
        parent.getJobScheduler().queueJob(app, parent.getDefaultUser(), new String[0]);
        TestCM.await("migrated job", 40000, () -> printed(node6, "DynamicSquares 10 = 285") || printed(node7, "DynamicSquares 10 = 285"));

        // With a node of its own, the parent's job spreads to the child's nodes
        TestCM.startNode(node8, port, "127.0.0.8");
        JobScheduler scheduler = parent.getJobScheduler();
        ManagerEntityList nodes = TestCM.ownList(scheduler, "activeNodes");
        TestCM.await("parent's node and child's free nodes", 30000, () -> nodes.getSize() == 1
                     && cms.getActiveCMByName("127.0.0.5").getNumAvailableNodes() == 2);
        scheduler.queueJob(app, parent.getDefaultUser(), new String[] {"20"});
        // the request is listed just before its job
        ActiveJob[] spread = {null};
        TestCM.await("spread job active", 20000, () -> {
            JobRequest req = JobsTest.request(scheduler.getActiveDynamicJobReqs(), "dogma.djm.DynamicSquares");
            return req != null && (spread[0] = scheduler.getActiveJobByAttrib(req.getJobAttrib())) != null;
        });
        ActiveJob job = spread[0];
        // later scheduling passes do not hand the job to the child again
        for (int i = 0; i < 3; i++) {
            scheduler.scheduleJobs();
            Thread.sleep(200);
        }
        assertEquals(1, job.getNumConfigManagers());
        // The parent's only node is the root, which hands out the tasks and sums their results
        TestCM.await("spread job", 40000, () -> printed(node8, "DynamicSquares 20 = 2470"));
        assertFalse(printed(node8, "square of"));

        // A child that stops answering is dropped
        child.destroyForcibly();
        TestCM.await("child dropped", 30000, () -> cms.getActiveCMByName("127.0.0.5") == null);
    }

    @Test
    void aJobThatCannotBeHandedToAnotherCMStaysPending() throws Exception {
        int port = TestCM.freePort();
        Registry registry = LocateRegistry.createRegistry(port);
        ConfigManagerImpl cm = new ConfigManagerImpl(port, "127.0.0.9", registry);
        ApplicationAttrib app = (ApplicationAttrib)ResourceParser.readResourceDefStore(new ByteArrayInputStream((
            "applicationReq tree { generationSize 2 2; }\n"
            + "application x.Tree { type dynamic; applicationReq tree; }").getBytes()), cm).getApps().nextElement();
        // a CM with free nodes that cannot be reached when the job is handed to it
        AtomicInteger tries = new AtomicInteger();
        ConfigManager unreachable = (ConfigManager)Proxy.newProxyInstance(ConfigManager.class.getClassLoader(),
            new Class<?>[] {ConfigManager.class}, (proxy, m, a) -> {
                if (m.getName().equals("queueDynamicJob")) {
                    tries.incrementAndGet();
                    throw new RemoteException("unreachable");
                }
                Class<?> type = m.getReturnType();
                return m.getName().equals("equals") ? (Object)(proxy == a[0]) : type == String.class ? "127.0.0.10"
                    : type == int.class ? (Object)0 : type == boolean.class ? (Object)false : null;
            });
        cm.registerConfigManager(unreachable, "127.0.0.10");
        JobScheduler scheduler = cm.getJobScheduler();
        ManagerEntityList cms = TestCM.ownList(scheduler, "activeCMs");
        TestCM.await("registration", 5000, () -> cms.getSize() == 1);
        ConfigManagerState free = new ConfigManagerState();
        free.availableNodes = 2;
        cm.updateCMState("127.0.0.10", free);
        scheduler.queueJob(app, cm.getDefaultUser(), new String[0]);
        TestCM.await("migration tried", 10000, () -> tries.get() > 0);
        JobRequest job = JobsTest.request(scheduler.getPendingDynamicJobReqs(), "x.Tree");
        assertNotNull(job);
        scheduler.cancelJob(job.getJobAttrib());
    }

    @Test
    void ownedCMsShutDownWithTheirParent() throws Exception {
        File dir = Files.createTempDirectory("cms").toFile();
        int port = TestCM.freePort();
        Process parent = startCM(new File(dir, "parent"), port, "127.0.0.6");
        Process child = startCM(new File(dir, "child"), TestCM.freePort(), "127.0.0.7", "-parent", "127.0.0.6:" + port);
        int otherPort = TestCM.freePort();
        Process other = startCM(new File(dir, "other"), otherPort, "127.0.0.8", "-parent", "127.0.0.6:" + port);

        // A child does not own its parent: it goes alone, and its parent forgets it
        ((ConfigManager)Naming.lookup("rmi://127.0.0.1:" + otherPort + "/ConfigManager")).requestShutdown();
        assertTrue(other.waitFor(15, TimeUnit.SECONDS));
        assertFalse(parent.waitFor(3, TimeUnit.SECONDS));
        assertTrue(child.isAlive());

        ((ConfigManager)Naming.lookup("rmi://127.0.0.1:" + port + "/ConfigManager")).requestShutdown();
        assertTrue(parent.waitFor(15, TimeUnit.SECONDS));
        assertTrue(child.waitFor(15, TimeUnit.SECONDS));
        assertFalse(printed(new File(dir, "parent"), "failed to shutdown"));
    }

    /** The node's side of a dynamic object: instance 0, the given parent and host name. */
    static DJM djm(String host, Object parent) {
        return (DJM)Proxy.newProxyInstance(DJM.class.getClassLoader(), new Class<?>[] {DJM.class},
            (proxy, m, a) -> m.getName().equals("getHostname") ? host
                : !m.getName().equals("receiveMessage") ? null : a[1].equals("InstanceNumber") ? (Object)0 : parent);
    }

    static Thread start(DynamicSquares node, String host, DynamicSquares parent) {
        Thread t = new Thread(() -> node.start(djm(host, parent), new String[0]));
        t.start();
        return t;
    }

    @Test
    void aMiddleTaskNodeServesItsChildren() throws Exception {
        AtomicInteger leafTasks = new AtomicInteger();
        DynamicSquares root = new DynamicSquares(), middle = new DynamicSquares();
        // The leaf is the slower: its last result comes up while the middle asks the root for more
        DynamicSquares leaf = new DynamicSquares() {
            public Object doSingleTask(Task task) {
                leafTasks.incrementAndGet();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) { }
                return super.doSingleTask(task);
            }
        };
        Thread rootThread = start(root, "root", null);
        // A worker that asks before the root has its first task group finds no work and leaves
        Thread.sleep(500);
        start(middle, "middle", root);
        start(leaf, "leaf", middle);
        rootThread.join(30000);
        assertEquals(285, root.sum);
        assertTrue(leafTasks.get() > 0);
    }
}
