package dogma.djm;

import static org.junit.jupiter.api.Assertions.*;

import dogma.djm.entity.EntityList;
import dogma.djm.resource.ApplicationAttrib;
import dogma.djm.resource.ParameterAttrib;
import dogma.djm.resource.ResourceDefStore;
import dogma.djm.resource.ResourceParser;

import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The jobs of examples/lab.rdf, queued as the Applications tab's Submit queues them, on two node
 * JVMs of the CM in this JVM. The nodes load the examples from target/examples.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {
    static ConfigManagerImpl cm;
    static ResourceDefStore store;
    static File dir;
    static final String[] NODES = {"127.0.0.2", "127.0.0.3"};
    /**
     * The real standard output, kept so stop can restore it after the tee is removed.
     */
    static final PrintStream stdout = System.out;
    // what the CM prints, node output included
    static final ByteArrayOutputStream cmOut = new ByteArrayOutputStream();

    @BeforeAll
    static void start() throws Exception {
        cm = TestCM.cm();
        // Both write methods are overridden, so single bytes and whole buffers alike reach the
        // console and cmOut; the true argument makes println flush.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                stdout.write(b);
                cmOut.write(b);
            }

            public void write(byte[] b, int off, int len) {
                stdout.write(b, off, len);
                cmOut.write(b, off, len);
            }
        }, true));
        // the file's paths and file: URLs are relative to the clone's root
        String base = TestCM.BASEDIR.getPath() + "/";
        // The three replacements make quoted paths absolute. With a base of "/r/",
        // "file:examples/x becomes "file:/r/examples/x. Because the first replacement already put
        // base after "file:, the "examples/ pattern no longer matches there, so no path is
        // prefixed twice.
        String rdf = Files.readString(new File(base + "examples/lab.rdf").toPath())
            .replace("\"file:", "\"file:" + base).replace("\"examples/", "\"" + base + "examples/")
            .replace("\"target/", "\"" + base + "target/");
        cm.readResourceStoreDef(new ByteArrayInputStream(rdf.getBytes()));
        // readResourceStoreDef appends, so the lab's store is the last in the CM's list.
        store = (ResourceDefStore)cm.getResourceDefStores().getElementAt(cm.getResourceDefStores().getSize() - 1);
        dir = Files.createTempDirectory("jobs").toFile();
        // Each node works in its own subdirectory named after it, where later tests look for
        // NativeApps and log files.
        for (String node : NODES)
            TestCM.startNode(new File(dir, node), TestCM.cmPort, node);
        awaitFreeNodes();
    }

    @AfterAll
    static void stop() throws Exception {
        System.setOut(stdout);
        // Only nodes the CM still knows are asked to shut down.
        for (String node : NODES)
            if (cm.getNodeManager(node) != null)
                cm.getNodeManager(node).requestShutdown();
        // The CM is stopped only after both nodes have left its list.
        TestCM.await("nodes gone", 20000, () -> Stream.of(NODES).allMatch(n -> cm.getActiveNodeByName(n) == null));
        TestCM.stopAll();
    }

    static void awaitFreeNodes() throws InterruptedException {
        // Available means the node accepts jobs and holds none, status 1 in NodeState.
        TestCM.await("free nodes", 30000, () -> Stream.of(NODES).allMatch(
            n -> cm.getActiveNodeByName(n) != null && cm.getActiveNodeByName(n).isAvailable()));
    }

    static String output(int from) {
        return cmOut.toString().substring(from);
    }

    /** Queues the application with the given arguments, or else its parameters' values. */
    static void submit(String name, String... args) {
        // The last application with the name wins; an unknown name leaves app null.
        ApplicationAttrib app = null;
        for (Enumeration e = store.getApps(); e.hasMoreElements(); ) {
            ApplicationAttrib a = (ApplicationAttrib)e.nextElement();
            if (a.getName().equals(name))
                app = a;
        }
        // With no arguments given, each parameter's entry-form value is taken in parameter order,
        // which is what the Submit button sends.
        if (args.length == 0) {
            args = new String[app.getParameters().size()];
            for (int p = 0; p < args.length; p++)
                args[p] = ((ParameterAttrib)app.getParameters().elementAt(p)).getEntryForm().getValue();
        }
        cm.getJobScheduler().queueJob(app, cm.getDefaultUser(), args);
    }

    /**
     * Returns the first request in the list for the application, or null when there is none.
     */
    static JobRequest request(EntityList list, String name) {
        for (int i = 0; i < list.size(); i++)
            if (((JobRequest)list.elementAt(i)).getAppName().equals(name))
                return (JobRequest)list.elementAt(i);
        return null;
    }

    @Test
    @Order(1)
    void mpijExampleRunsTwoRanksOnEachNodeAndReadsItsFileParameter() throws Exception {
        int from = cmOut.size();
        submit("examples.SquareSum");
        // (?s) lets .* span newlines, so the line may appear anywhere in the output; the file is
        // fetched through the CM's HTTP server on port 8180 under its /DOGMAdata/ alias.
        TestCM.await("file read", 30000, () -> output(from).matches(
            "(?s).*] file http://127\\.0\\.0\\.1:8180/DOGMAdata/\\S*/examples/data\\.txt: 68 bytes, 3 lines\n.*"));
        String out = output(from);
        // 338350 is 1² + 2² + … + 100², which is 100·101·201/6.
        assertTrue(out.contains("] sum of squares 1..100 = 338350, ring of 4 ranks: 6\n"));
        // Four ranks on two nodes, so each of ranks 0 to 3 must report.
        for (int rank = 0; rank < 4; rank++)
            assertTrue(out.contains(" rank " + rank + " of 4: squares sum to "));
        // The [host] prefix shows that both nodes ran ranks.
        assertTrue(out.contains("[127.0.0.2] rank ") && out.contains("[127.0.0.3] rank "));
        awaitFreeNodes();
        // the last node is freed just before its job leaves the list
        TestCM.await("job end", 10000, () -> cm.getJobScheduler().getActiveStaticJobReqs().size() == 0);
    }

    @Test
    @Order(2)
    void dynamicExampleHandsItsTasksToTheNodesThatJoin() throws Exception {
        int from = cmOut.size();
        // A relative path, deleted first so the await below sees only this run's result.
        File result = new File("io/TreeSum.out");
        result.delete();
        submit("examples.TreeSum");
        // Polls until the result ends with a newline, so the whole line has been written before it
        // is compared.
        TestCM.await("result", 60000, () -> TestCM.read(result).endsWith("\n"));
        assertEquals("sum of squares 1..100 in 10 tasks = 338350 (sumsq.sh: 338350)\n", TestCM.read(result));
        for (String node : NODES)
            assertEquals("#!/bin/sh", TestCM.read(new File(dir, node + "/NativeApps/sumsq.sh")).split("\n")[0]);
        TestCM.await("job end", 20000, () -> cm.getJobScheduler().getActiveDynamicJobReqs().size() == 0);
        awaitFreeNodes();
        // Window display: a window a node, and no task lines on the console
        for (String node : NODES)
            assertTrue(Stream.of(Frame.getFrames()).anyMatch(f -> f.getTitle().equals(node)));
        // In Window display mode task lines go to the node windows, so none reach the console
        // stream.
        assertFalse(output(from).contains("] task 0: "));
    }

    @Test
    @Order(3)
    void outputKeptOnTheNodesReachesTheCMWhenTheJobEnds() throws Exception {
        // Memory: the node's last output, sent when it leaves the job
        ApplicationAttrib memory = (ApplicationAttrib)ResourceParser.readResourceDefStore(new ByteArrayInputStream((
            "applicationReq r { numNodes 2 2; }\n"
            + "application gmj.test.mpi.Test { type MPIJ; applicationReq r; nodeOutputMode Memory; nodeDisplayMode Console; }"
            ).getBytes()), cm).getApps().nextElement();
        // The inline application uses Memory output, so its lines reach the CM only when each node
        // leaves the job.
        int from = cmOut.size();
        cm.getJobScheduler().queueJob(memory, cm.getDefaultUser(), new String[0]);
        // Both lines for both nodes show that each node's full buffer arrived.
        TestCM.await("memory output", 30000, () -> Stream.of(NODES).allMatch(
            n -> output(from).contains("[" + n + "] in main\n") && output(from).contains("[" + n + "] out main\n")));
        awaitFreeNodes();
        // File: log/<node>.out on the node, sent the same way
        int from2 = cmOut.size();
        // The lab's own definition of this application sends its output to a file on each node,
        // checked after the await.
        submit("gmj.test.mpi.Test");
        TestCM.await("file output", 30000, () -> Stream.of(NODES).allMatch(
            n -> output(from2).contains("[" + n + "] in main\n") && output(from2).contains("[" + n + "] out main\n")));
        for (String node : NODES)
            assertTrue(TestCM.read(new File(dir, node + "/log/" + node + ".out")).contains("in main\nout main\n"));
        awaitFreeNodes();
    }

    @Test
    @Order(4)
    void cancelledJobsLeaveTheirNodesFreeForTheNextOne() throws Exception {
        JobScheduler scheduler = cm.getJobScheduler();
        submit("examples.TreeSum", "100", "20", "1000");
        // The request is listed just before its ActiveJob exists, so a found request may still map
        // to no job, and the lambda checks for null at each step.
        TestCM.await("both nodes in the job", 20000, () -> {
            // the request is listed just before its job
            JobRequest req = request(scheduler.getActiveDynamicJobReqs(), "examples.TreeSum");
            ActiveJob tree = req == null ? null : scheduler.getActiveJobByAttrib(req.getJobAttrib());
            return tree != null && tree.getNumLocalNodes() == 2;
        });
        // the MPIJ job waits for nodes; cancelled, it leaves the pending list
        submit("examples.SquareSum", "100", "");
        TestCM.await("pending job", 5000, () -> request(scheduler.getPendingStaticJobReqs(), "examples.SquareSum") != null);
        // a selection in one list of the Jobs tab clears the others: Cancel acts on the last one
        Container jobs = ConsoleTest.tab(cm.console, "Jobs");
        JList<?> pending = ConsoleTest.find(jobs, JList.class, l -> l.getModel() == scheduler.getPendingStaticJobReqs());
        JList<?> active = ConsoleTest.find(jobs, JList.class, l -> l.getModel() == scheduler.getActiveDynamicJobReqs());
        // Selecting in the pending list clears the active selection, which the assertion checks,
        // so Cancel acts on the pending job.
        SwingUtilities.invokeAndWait(() -> { active.setSelectedIndex(0); pending.setSelectedIndex(0); });
        assertTrue(active.isSelectionEmpty());
        ConsoleTest.click(jobs, "Cancel");
        TestCM.await("pending job cancelled", 5000, () -> scheduler.getPendingStaticJobReqs().size() == 0);

        // the Jobs tab shows the active job's name, id and nodes, and cancels it
        SwingUtilities.invokeAndWait(() -> active.setSelectedIndex(0));
        JobRequest job = (JobRequest)active.getModel().getElementAt(0);
        assertNotNull(ConsoleTest.find(jobs, JLabel.class, l -> l.getText().equals("examples.TreeSum")));
        assertNotNull(ConsoleTest.find(jobs, JLabel.class, l -> l.getText().equals("" + job.getJobId())));
        // The job's node list is picked out as the two-entry list whose first entry is one of the
        // node names.
        assertEquals(2, ConsoleTest.find(jobs, JList.class, l -> l.getModel().getSize() == 2
            && Stream.of(NODES).anyMatch(l.getModel().getElementAt(0)::equals)).getModel().getSize());
        ConsoleTest.click(jobs, "Cancel");
        TestCM.await("cancel", 10000, () -> scheduler.getActiveDynamicJobReqs().size() == 0);
        awaitFreeNodes();

        // an MPIJ job stopped while its ranks compute
        submit("examples.SquareSum", "20000000000", "");
        TestCM.await("active job", 10000, () -> request(scheduler.getActiveStaticJobReqs(), "examples.SquareSum") != null);
        Thread.sleep(2000);
        scheduler.cancelJob(request(scheduler.getActiveStaticJobReqs(), "examples.SquareSum").getJobAttrib());
        awaitFreeNodes();
        int from = cmOut.size();
        // A default SquareSum run that finishes shows the cancelled ranks left both nodes usable.
        submit("examples.SquareSum");
        TestCM.await("result", 30000, () -> output(from).contains("sum of squares 1..100 = 338350, ring of 4 ranks: 6"));
    }

    @Test
    @Order(5)
    void nodesThatCannotFetchANativeAppAreFreedAndKeepNoEmptyFile() throws Exception {
        String base = TestCM.BASEDIR.getPath() + "/";
        // The native app's file does not exist at its codebase, so installing it fails on each
        // node.
        ApplicationAttrib app = (ApplicationAttrib)ResourceParser.readResourceDefStore(new ByteArrayInputStream((
            "applicationReq r { numNodes 1 2; generationSize 2 2; nativeApps missing; }\n"
            + "nativeApp missing { codebase \"file:" + base + "examples/native/\"; fileNames missing.sh; }\n"
            + "application examples.TreeSum { type dynamic; codebase \"file:" + base + "target/examples/\"; applicationReq r; }"
            ).getBytes()), cm).getApps().nextElement();
        JobScheduler scheduler = cm.getJobScheduler();
        int from = cmOut.size();
        PrintStream err = System.err;
        // the CM prints a failed start as a stack trace
        System.setErr(System.out);
        try {
            scheduler.queueJob(app, cm.getDefaultUser(), new String[] {"100", "10", "0"});
            // Waits for both the fetch error and the request being active, so the cancel below
            // finds a job.
            TestCM.await("failed fetch", 30000, () -> output(from).contains("exception loading NativeApp file: missing.sh")
                && request(scheduler.getActiveDynamicJobReqs(), "examples.TreeSum") != null);
        } finally {
            System.setErr(err);
        }
        scheduler.cancelJob(request(scheduler.getActiveDynamicJobReqs(), "examples.TreeSum").getJobAttrib());
        awaitFreeNodes();
        for (String node : NODES)
            assertFalse(new File(dir, node + "/NativeApps/missing.sh").exists());
    }

    @Test
    @Order(6)
    void aDynamicJobWhoseRootThrowsEndsAndFreesItsNodes() throws Exception {
        JobScheduler scheduler = cm.getJobScheduler();
        // the root cannot read n: its main throws NumberFormatException
        submit("examples.TreeSum", "no number", "10", "0");
        // An empty pending list means the job was taken up; the job's end is awaited only after
        // that, so the check does not pass before the job even starts.
        TestCM.await("job started", 20000, () -> scheduler.getPendingDynamicJobReqs().size() == 0);
        TestCM.await("job end", 30000, () -> scheduler.getActiveDynamicJobReqs().size() == 0);
        awaitFreeNodes();
    }

    @Test
    @Order(7)
    void clustersTabStopsANodeAndStartsItWithItsFamilysCommand() throws Exception {
        Container clusters = ConsoleTest.tab(store.getFrame(), "Clusters");
        JList<?> clusterList = ConsoleTest.find(clusters, JList.class, l -> l.getModel().getSize() == 1);
        SwingUtilities.invokeAndWait(() -> clusterList.setSelectedIndex(0));
        // An array, because the lambdas below can only write to elements of an effectively final
        // variable; lists[0] becomes the cluster's two-node list.
        JList<?>[] lists = {null, null};
        SwingUtilities.invokeAndWait(() -> {
            lists[0] = ConsoleTest.find(clusters, JList.class, l -> l.getModel().getSize() == 2);
            lists[0].setSelectedValue("127.0.0.3", false);
        });
        ConsoleTest.click(clusters, "Stop");
        // the cluster's lists hear of the stop on another thread
        TestCM.await("node stopped", 20000, () -> cm.getActiveNodeByName("127.0.0.3") == null
            && (lists[1] = ConsoleTest.find(clusters, JList.class, l -> l != lists[0] && l != clusterList && l.getModel().getSize() == 1)) != null);
        SwingUtilities.invokeAndWait(() -> lists[1].setSelectedValue("127.0.0.3", false));
        // Start runs the node's family start command and the node registers again.
        ConsoleTest.click(clusters, "Start");
        TestCM.await("node started", 30000, () -> cm.getActiveNodeByName("127.0.0.3") != null);
    }
}
