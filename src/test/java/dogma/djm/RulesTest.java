/*
 * Checks single CM rules in isolation, mostly with fake nodes registered on one shared CM and with
 * short definition texts parsed in memory. Fake nodes record the calls made on them, and
 * TestCM.calls reads those calls back as argument lists per method. The cases cover message
 * routing, creating, growing and stopping jobs, class loading, a static job that cannot reserve
 * its node, native app downloads, node output streaming and mode switches, node status, failure
 * detection with its log and uptime chart, and the parser's keywords, errors and references. Tests
 * that register fake nodes on the CM mostly unregister them again.
 */
package dogma.djm;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import dogma.djm.entity.ManagerEntityList;
import dogma.djm.process.NativeAppController;
import dogma.djm.resource.ApplicationAttrib;
import dogma.djm.resource.ClusterAttrib;
import dogma.djm.resource.FamilyAttrib;
import dogma.djm.resource.ParseException;
import dogma.djm.resource.ResolutionException;
import dogma.djm.resource.ResourceDefStore;
import dogma.djm.resource.ResourceLink;
import dogma.djm.resource.ResourceParser;
import dogma.stats.UptimeChartGenerator;
import dogma.stdio.OutStream;
import dogma.stdio.OutStreamDisplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: message routing, node status, failure detection and its log, and
 * the reading of resource definition files.
 */
class RulesTest {
    static ConfigManagerImpl cm;

    @BeforeAll
    static void startCM() throws Exception {
        cm = TestCM.cm();
    }

    @Test
    void messagesAreRoutedByDestinationAndSender() throws Exception {
        // Vectors, since their methods are synchronized while the fake nodes record calls.
        List<Object[]> toA = new Vector<>(), toB = new Vector<>();
        // Fake nodes built with true stay registered when checked, while those built with false
        // are dropped (see failedNodeIsUnregisteredAndLogged).
        cm.registerNode(TestCM.fakeNode(toA, true), "a.test", null);
        cm.registerNode(TestCM.fakeNode(toB, true), "b.test", null);
        TestCM.await("registration", 5000, () -> cm.getActiveNodeByName("b.test") != null
                     && cm.getActiveNodeByName("a.test") != null);

        // node to node: in b's buffer keyed by the sender a
        cm.sendMessage("m1", "a.test", "b.test", "tag1");
        // CM to node: keyed by "CM"
        cm.sendMessage("m2", "b.test", "tag2");
        // Both messages went to b, in send order; the CM's message is keyed by "CM".
        assertEquals(List.of(List.of("m1", "a.test", "tag1"), List.of("m2", "CM", "tag2")),
                     TestCM.calls(toB, "addMessage"));
        // The sender's own buffer is untouched.
        assertTrue(TestCM.calls(toA, "addMessage").isEmpty());
        // node to CM: in the CM's buffer keyed by the sender
        cm.sendMessage("m3", "a.test", "CM", "LocalMaster");
        assertEquals("m3", cm.receiveMessage("a.test", "LocalMaster"));
        // a null key is one buffer, on both paths
        cm.sendMessage("m4", null, "child1");
        cm.sendMessage("m5", null, null, "child2");
        // Reading child2 before child1 shows the null-keyed buffer is looked up by tag, not by
        // arrival order.
        assertEquals("m5", cm.receiveMessage(null, "child2"));
        assertEquals("m4", cm.receiveMessage(null, "child1"));
        // Sending to a node the CM does not know raises RemoteException.
        assertThrows(RemoteException.class, () -> cm.sendMessage("m6", "nowhere.test", "tag"));
        // Unregistered so later tests on the shared CM do not meet these nodes.
        cm.unregisterNode("a.test");
        cm.unregisterNode("b.test");
        TestCM.await("unregistration", 5000, () -> cm.getActiveNodeByName("a.test") == null
                     && cm.getActiveNodeByName("b.test") == null);
    }

    @Test
    void jobsMadeByTheCMHoldTheirNodesUntilStopped() throws Exception {
        List<Object[]> calls1 = new Vector<>(), calls2 = new Vector<>(), calls3 = new Vector<>();
        cm.registerNode(TestCM.fakeNode(calls1, true), "j1.test", null);
        cm.registerNode(TestCM.fakeNode(calls2, true), "j2.test", null);
        // The CM keeps its own node list apart from the tracker, and createJob draws on it, so the
        // test waits until both nodes are in it.
        ManagerEntityList nodes = TestCM.ownList(cm, "nodeList");
        TestCM.await("registration", 5000, () -> nodes.getManagerEntityByName("j1.test") != null
                     && nodes.getManagerEntityByName("j2.test") != null);
        // An application needing exactly two nodes, so the job takes both fake nodes.
        ApplicationAttrib app = (ApplicationAttrib)read(
            "applicationReq r { numNodes 2 2; } application x.Y { applicationReq r; }").getApps().nextElement();

        JobAttrib job = cm.createJob(app.getReq(), cm.getDefaultUser()).getAttrib();
        Vector names = cm.getJobNodeNames(job);
        // Sorted, because the order in which the job holds its nodes is not fixed.
        assertEquals(List.of("j1.test", "j2.test"), names.stream().sorted().toList());
        // Each node is reserved once for the job.
        assertEquals(List.of(List.of(job)), TestCM.calls(calls1, "reserve"));
        assertFalse(cm.getActiveNodeByName("j2.test").isAvailable());
        // With both nodes reserved and no user given, creating another job fails.
        assertThrows(CreationException.class, () -> cm.createJob(app.getReq(), null));

        Collections.reverse(names);
        // The order set here is kept as given, reversed.
        cm.setJobNodeNames(job, names);
        assertEquals(names, cm.getJobNodeNames(job));
        String[] args = {"arg"};
        cm.createObjectOnAll(job, "x.Y", "http://h/c/", 5, args);
        assertEquals(List.of(List.of("http://h/c/", "x.Y", job, 5, args, 1)), TestCM.calls(calls2, "createObject"));

        cm.registerNode(TestCM.fakeNode(calls3, true), "j3.test", null);
        // the CM's own list of nodes hears of j3 on another thread
        TestCM.await("j3 added to the job", 5000, () -> cm.addToJob(cm, job, 3) == 1);
        assertEquals(3, cm.getJobNodeNames(job).size());

        cm.stopJob(job);
        TestCM.await("job stopped", 5000, () -> cm.getJobNodeNames(job).isEmpty());
        for (List<Object[]> calls : List.of(calls1, calls2, calls3)) {
            assertEquals(List.of(List.of(job)), TestCM.calls(calls, "stopJob"));
            // The second reserve call, with null, releases the node.
            assertEquals(Collections.singletonList(null), TestCM.calls(calls, "reserve").get(1));
        }
        for (String name : List.of("j1.test", "j2.test", "j3.test")) {
            // Stopping the job leaves every node available again.
            assertTrue(cm.getActiveNodeByName(name).isAvailable());
            cm.unregisterNode(name);
        }
    }

    @Test
    void classesComeFromTheDefaultCodebaseBeforeAnyOtherIsSet() throws Exception {
        DJMClassLoader loader = DJMClassLoader.getDJMClassLoader(
            new File(TestCM.BASEDIR, "target/examples/").toURI().toString());
        Class<?> c = loader.loadClass("examples.SquareSum");
        assertEquals("examples.SquareSum", c.getName());
        // The class is defined by this loader, not by a parent loader.
        assertSame(loader, c.getClassLoader());
    }

    @Test
    void aStaticJobWhoseNodeCannotBeReservedStaysPending() throws Exception {
        // Registered through the tracker with a fake node that fails when checked.
        cm.getNodeTracker().registerNode(TestCM.fakeNode(new Vector<>(), false), new NodeAttrib("gone.test", 1, null, null));
        TestCM.await("registration", 5000, () -> cm.getActiveNodeByName("gone.test") != null);
        ApplicationAttrib app = (ApplicationAttrib)read(
            "applicationReq r { numNodes 1 1; } application x.Gone { type MPIJ; applicationReq r; }").getApps().nextElement();
        JobScheduler scheduler = cm.getJobScheduler();
        scheduler.queueJob(app, cm.getDefaultUser(), new String[0]);
        // the node that failed is checked and dropped; the job waits for another
        TestCM.await("node dropped", 10000, () -> cm.getActiveNodeByName("gone.test") == null);
        // Dropping the node leaves the job pending rather than active; it is cancelled so nothing
        // waits on it.
        JobRequest job = JobsTest.request(scheduler.getPendingStaticJobReqs(), "x.Gone");
        assertNotNull(job);
        assertNull(JobsTest.request(scheduler.getActiveStaticJobReqs(), "x.Gone"));
        scheduler.cancelJob(job.getJobAttrib());
    }

    @Test
    void nativeAppFilesAreFetchedWhetherOrNotTheServerSendsTheirLength() throws Exception {
        byte[] script = Files.readAllBytes(new File(TestCM.BASEDIR, "examples/native/sumsq.sh").toPath());
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // a response length of 0 sends the file in chunks, with no length
        server.createContext("/", ex -> {
            // HttpServer sends the body chunked when the response length is 0.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(script);
            ex.close();
        });
        server.start();
        try {
            ApplicationAttrib app = (ApplicationAttrib)read("applicationReq r { numNodes 1; nativeApps sumsq; }\n"
                + "nativeApp sumsq { codebase \"http://127.0.0.1:" + server.getAddress().getPort()
                + "/\"; fileNames sumsq.sh; }\napplication x.Y { applicationReq r; }").getApps().nextElement();
            File dir = Files.createTempDirectory("NativeApps").toFile();
            new NativeAppController(dir.getPath()).ensureNativeAppInstalled(app.getReq().getNativeApps()[0]);
            // The stored file must match the script byte for byte.
            assertArrayEquals(script, Files.readAllBytes(new File(dir, "sumsq.sh").toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void nodeOutputReachesTheDisplayer() throws Exception {
        // The displayer listens on its own port, which the stream below is pointed at.
        OutStreamDisplayer displayer = new OutStreamDisplayer();
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Console display prints node lines to System.out, captured here and restored in finally.
        System.setOut(new PrintStream(console, true));
        try {
            // The local stream discards everything, so only what crosses the network can reach the
            // console.
            OutStream stream = new OutStream(OutputStream.nullOutputStream());
            stream.setMyHostName("n1.test");
            stream.setDest("127.0.0.1", displayer.getPort());
            stream.setDisplayMode(OutStreamDisplayer.DM_CONSOLE);
            stream.setOutputMode(OutStream.OM_NETWORK);
            stream.write("live line\n".getBytes());
            // Memory mode closes the live stream; its buffer is sent on request
            stream.setOutputMode(OutStream.OM_MEMORY);
            stream.write("kept line\n".getBytes());
            // updateDisplay sends the kept buffer to the displayer.
            stream.updateDisplay();
            TestCM.await("node output", 5000, () -> console.toString().contains("[n1.test] live line\n")
                         && console.toString().contains("[n1.test] kept line\n"));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    void outputModeSwitchesNeverMeetAWrite() throws Exception {
        OutStream stream = new OutStream(OutputStream.nullOutputStream());
        stream.setFileName("switch.test.out");
        PrintStream out = System.out;
        // as on a node: System.out writes through the stream whose mode is switched
        System.setOut(new PrintStream(stream));
        Thread writer = new Thread(() -> {
            while (!Thread.interrupted())
                System.out.println("job output");
        });
        writer.start();
        try {
            int expected = OutStream.OM_BYPASS;
            // Starting from Bypass, each pass checks the last mode set and then sets the next: i=0
            // checks Bypass and sets File, i=1 checks File and sets Memory, and so on for 300
            // switches.
            for (int i = 0; i < 300; i++) {
                assertEquals(expected, stream.getOutputMode());
                expected = (i % 2 == 0) ? OutStream.OM_FILE : OutStream.OM_MEMORY;
                stream.setOutputMode(expected);
            }
        } finally {
            writer.interrupt();
            writer.join();
            System.setOut(out);
        }
        // a new file name in File mode: what follows goes to the new file
        stream.setOutputMode(OutStream.OM_FILE);
        stream.setFileName("renamed.test.out");
        stream.write("after the rename\n".getBytes());
        assertEquals(OutStream.OM_FILE, stream.getOutputMode());
        // The renamed file holds exactly the one line written after the rename.
        assertEquals("after the rename\n", TestCM.read(new File("log/renamed.test.out")));
    }

    @Test
    void nodeStatusFollowsAcceptanceAndJob() {
        NodeState state = new NodeState();
        // Status 1 is idle and accepting, 2 holding a job, 0 refusing jobs whether or not a job is
        // held.
        assertEquals(1, state.getStatus());
        assertTrue(state.isAvailable());
        state.setScheduledJob(new JobAttrib(7, null));
        assertEquals(2, state.getStatus());
        assertFalse(state.isAvailable());
        state.acceptsJobs = false;
        assertEquals(0, state.getStatus());
        state.setScheduledJob(null);
        assertEquals(0, state.getStatus());
        assertFalse(state.isAvailable());
    }

    @Test
    void failedNodeIsUnregisteredAndLogged() throws Exception {
        // A temporary log, so the line count below counts only this tracker's entries.
        File log = File.createTempFile("NodeTracker", ".log");
        ActiveNodeTracker tracker = new ActiveNodeTracker(log.getPath());
        tracker.registerNode(TestCM.fakeNode(new Vector<>(), false), new NodeAttrib("dead.test", 1, null, null));
        tracker.registerNode(TestCM.fakeNode(new Vector<>(), true), new NodeAttrib("alive.test", 1, null, null));
        TestCM.await("registration", 5000, () -> tracker.getActiveNodeByName("dead.test") != null
                     && tracker.getActiveNodeByName("alive.test") != null);
        // The healthy node is checked too, and must survive the check.
        tracker.checkEntityForFailure(tracker.getActiveNodeByName("alive.test"));
        tracker.checkEntityForFailure(tracker.getActiveNodeByName("dead.test"));
        TestCM.await("removal", 5000, () -> tracker.getActiveNodeByName("dead.test") == null);
        assertNotNull(tracker.getActiveNodeByName("alive.test"));

        String[] lines = TestCM.read(log).split("\n");
        // Two Registered lines and one UN-Registered line.
        assertEquals(3, lines.length);
        assertTrue(lines[2].matches("UN-Registered dead.test Time \\w{3} \\w{3} .*"), lines[2]);
        // The uptime chart reads the log back: one column per node, a start and a stop for dead.test
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(table));
        try {
            // The chart is printed to System.out, captured here.
            UptimeChartGenerator.main(new String[] {log.getPath()});
        } finally {
            System.setOut(out);
        }
        String[] rows = table.toString().split("\n");
        assertTrue(rows[0].contains("dead.test") && rows[0].contains("alive.test"), rows[0]);
        // The pattern looks at dead.test's column, first or third depending on the header's order;
        // exactly four rows must hold a number there.
        String deadColumn = rows[0].startsWith("dead.test") ? "\\d+\t[.\\d]+\t.*" : "[^\t]*\t[^\t]*\t\\d+\t.*";
        assertEquals(4, Stream.of(rows).filter(r -> r.matches(deadColumn)).count(), table.toString());
    }

    static ResourceDefStore read(String text) throws Exception {
        // Parses the text against the shared CM; parse and resolution errors propagate to the
        // caller.
        return ResourceParser.readResourceDefStore(new ByteArrayInputStream(text.getBytes()), cm);
    }

    @Test
    void everyKeywordIsReadAndResolved() throws Exception {
        ResourceDefStore store = read(
            "// a store\nname \"Test lab\";\n"
            + "nodeContract perm { duration permanent; }\n"
            + "application a.b.Ping { description \"two\" words; type MPIJ; codebase \"http://h:8180/c/\";\n"
            + "  category x y; parameters p1 p2; applicationReq req; nodeOutputMode Network;\n"
            + "  nodeDisplayMode Window; supportsSMP true; }\n"
            + "applicationReq req { numNodes 2 4; nodeContract perm; nodeList pair; nativeApps blas; }\n"
            + "parameter p1 { description \"first\"; defaultValue 5; }\n"
            + "parameter p2 { optional true; choices fast exact; defaultValue exact; }\n"
            + "nodeList pair { n1 1 Network Console; n2 2 Memory Window; }\n"
            + "nativeApp blas { codebase \"http://h/n/\"; fileNames \"libblas.so\"; }\n"
            + "cluster c1 { nodes n1 n2; nativeApps blas; allowsNativeAppInstallation false; }\n"
            + "family f1 { nodes n1 n2; numCPUs 2; nodeContract perm; startCommand echo NODE_NAME; }\n"
            + "resourceLink more { description \"More\"; url \"file:/tmp/more.rdf\"; }\n"
            + "webPage home { description \"Home\"; url \"http://h/\"; }\n");
        assertEquals("Test lab", store.getName());
        ApplicationAttrib app = (ApplicationAttrib)store.getApps().nextElement();
        assertEquals("a.b.Ping", app.getName());
        assertEquals(ApplicationAttrib.AT_MPIJ, app.getType());
        assertEquals("http://h:8180/c/", app.getCodebase());
        // The class name is split on dots into packages, and the category words become types.
        assertArrayEquals(new String[] {"a", "b", "Ping"}, app.packages);
        assertArrayEquals(new String[] {"x", "y"}, app.types);
        assertEquals(2, app.getParameters().size());
        assertEquals(2, app.getReq().getMinNodes());
        assertEquals(4, app.getReq().getMaxNodes());
        // The second nodeList entry, n2, asks for 2 instances.
        assertEquals(2, app.getReq().getNodeList().getNumInstances(1));
        assertEquals("blas", app.getReq().getNativeApps()[0].getName());
        assertTrue(app.getReq().getNodeContract().isMetBy(app.getReq().getNodeContract()));
        // Network output reads back as 2 and Window display as 1.
        assertEquals(2, app.getNodeOutputMode());
        assertEquals(1, app.getNodeDisplayMode());
        assertTrue(app.supportsSMP());
        // The description's words are joined with newlines, each ending in one.
        assertTrue(app.description.startsWith("two\nwords\n"));
        assertNotNull(store.getAppPanel());
        ClusterAttrib cluster = store.getNodeClusterAttrib("n2");
        assertFalse(cluster.allowsNativeAppInstallation());
        assertTrue(cluster.hasNativeApplication(app.getReq().getNativeApps()[0]));
        FamilyAttrib family = store.getNodeFamilyAttrib("n1");
        assertEquals(2, family.getNumCPUs());
        // The start command is kept as separate words; NODE_NAME stays literal.
        assertEquals(List.of("echo", "NODE_NAME"), family.getStartCommand());
        assertNotNull(family.getNodeContract());
        assertEquals("file:/tmp/more.rdf", ((ResourceLink)store.getResourceLinks().get(0)).getURL());
        assertEquals("Home", store.getWebPages().get(0).toString());
    }

    @Test
    void listsEndAtTheirSemicolon() throws Exception {
        // Empty lists are allowed, and tabs and spaces both separate items. A quoted name with a
        // space is one node, so "x y" is no node and "z w" is one.
        ResourceDefStore store = read("cluster c { nodes ; nativeApps ; }\ncluster d { nodes x\ty  \"z w\" ;}");
        assertNull(store.getNodeClusterAttrib("x y"));
        assertEquals(2, store.getClusterAttribs().size());
        assertNotNull(store.getNodeClusterAttrib("z w"));
        // A store without a name statement is called "unnamed".
        assertEquals("unnamed", store.getName());
    }

    @Test
    void malformedFilesAreRefused() {
        // an attribute a cluster does not have
        assertThrows(ParseException.class, () -> read("cluster c { nodes a; color red; }"));
        // the end of the file before the closing brace
        assertThrows(ParseException.class, () -> read("nodeContract n { duration volatile;"));
        assertThrows(ParseException.class, () -> read("application x.Y { type MPIJ;"));
        // a keyword no definition has, and a brace joined to a word
        assertThrows(ParseException.class, () -> read("nodeReq r { numNodes 1; }"));
        assertThrows(ParseException.class, () -> read("cluster c {nodes a; }"));
        // a list that runs into the end of the file
        assertThrows(ParseException.class, () -> read("family f { nodes a b"));
    }

    @Test
    void referencesMustResolve() {
        // Each reference to an undefined name fails when the store is resolved, not when it is
        // parsed.
        assertThrows(ResolutionException.class, () -> read("application x.Y { parameters missing; }"));
        assertThrows(ResolutionException.class, () -> read("application x.Y { applicationReq missing; }"));
        assertThrows(ResolutionException.class,
                     () -> read("applicationReq r { numNodes 1; nodeContract missing; }"));
    }
}
