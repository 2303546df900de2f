/*
 * Drives the CM's Swing console as a user would. The helpers walk the console frame's component
 * tree to find tabs, lists, combo boxes, text fields and buttons, and every selection, keystroke
 * or click runs on the event thread; the test then polls CM state until the effect shows. All
 * tests share one CM, taken from TestCM before the first test and stopped after the last, when
 * every open frame is also disposed. One test runs a real node process and reads its out.txt and
 * the shared NodeTracker.log, while the others register fake nodes or load definition files and
 * inspect the stores and scheduler queues that result.
 */
package dogma.djm;

import static org.junit.jupiter.api.Assertions.*;

import dogma.djm.cmconsole.AppPanel;
import dogma.djm.resource.NodeContract;
import dogma.djm.resource.ResourceDefStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The CM with its console in this JVM and a node in its own JVM, driven through the console's
 * tabs as a user would.
 */
class ConsoleTest {
    /**
     * Static, so every test in the class works on the same CM and the same console frame.
     */
    static ConfigManagerImpl cm;
    /**
     * Relative to the working directory and shared by the tests, so a test reads only the text
     * past the length it recorded before acting.
     */
    static final File LOG = new File("NodeTracker.log");

    @BeforeAll
    static void startCM() throws Exception {
        cm = TestCM.cm();
    }

    @AfterAll
    static void stop() {
        TestCM.stopAll();
        // Disposal goes through invokeLater so the frames are torn down on the event thread, after
        // TestCM has stopped everything.
        SwingUtilities.invokeLater(() -> {
            for (Frame f : Frame.getFrames())
                f.dispose();
        });
    }

    /**
     * Depth-first search in child order, returning the first component that is of the type and
     * passes the test, or null when none does. A container that is of the type but fails the test
     * is still searched, so tab(frame, "Nodes") reaches a tabbed pane nested anywhere below the
     * frame.
     */
    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container)child, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void click(Container c, String text) throws Exception {
        // When no button carries the text, b is null and the method reference below throws
        // NullPointerException, so a missing button fails the test at once.
        AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
        // invokeAndWait returns only after the button's listeners have run. Effects that the
        // handlers start on other threads still need TestCM.await.
        SwingUtilities.invokeAndWait(b::doClick);
    }

    static Container tab(Container frame, String title) {
        // Takes the first tabbed pane holding a tab with this title and returns that tab's
        // component, which tests then search for controls.
        JTabbedPane tabs = find(frame, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
        return (Container)tabs.getComponentAt(tabs.indexOfTab(title));
    }

    @Test
    void nodeShowsInNodesTabAndObeysToggleAcceptAndStop() throws Exception {
        File dir = Files.createTempDirectory("node").toFile();
        // Log length before the node starts, so substring(logStart) sees only the lines this test
        // causes.
        int logStart = TestCM.read(LOG).length();
        Process node = TestCM.startNode(dir, TestCM.cmPort, "127.0.0.2");
        Container nodes = tab(cm.console, "Nodes");
        JList<?> list = find(nodes, JList.class, l -> true);
        // The list model is filled from another thread, so its size is polled rather than read
        // once.
        TestCM.await("node in the Nodes tab", 20000, () -> list.getModel().getSize() == 1);
        assertEquals("127.0.0.2", list.getModel().getElementAt(0).toString());
        assertTrue(TestCM.read(new File(dir, "out.txt")).contains("NODE SUCCESSFULLY REGISTERED"));
        assertTrue(TestCM.read(LOG).substring(logStart).startsWith("Registered 127.0.0.2 Time "));
        // Status 1 is an idle node that accepts jobs, 0 one that refuses them and 2 one holding a
        // job, as nodeStatusFollowsAcceptanceAndJob in RulesTest shows.
        assertEquals(1, cm.getActiveNodeByName("127.0.0.2").getStatus());

        // The node buttons act on the selected entry, so the node is selected first.
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        click(nodes, "Toggle Accept");
        TestCM.await("node refusing jobs", 10000, () -> cm.getActiveNodeByName("127.0.0.2").getStatus() == 0);
        click(nodes, "Toggle Accept");
        TestCM.await("node accepting jobs", 10000, () -> cm.getActiveNodeByName("127.0.0.2").getStatus() == 1);

        click(nodes, "Stop");
        TestCM.await("node removed", 10000, () -> list.getModel().getSize() == 0);
        assertTrue(node.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
        // The leading newline shows the UN-Registered entry starts a new line after this node's
        // Registered line.
        assertTrue(TestCM.read(LOG).substring(logStart).contains("\nUN-Registered 127.0.0.2 Time "));
    }

    @Test
    void selectingANodeSendsNoDisconnectActionButAChoiceInTheBoxDoes() throws Exception {
        // Vector's methods are synchronized, so the recorded calls can be read here while the fake
        // node adds to them.
        List<Object[]> calls = new Vector<>();
        cm.registerNode(TestCM.fakeNode(calls, true), "shown.test", new NodeContract());
        Container nodes = tab(cm.console, "Nodes");
        JList<?> list = find(nodes, JList.class, l -> true);
        try {
            TestCM.await("node in the Nodes tab", 5000, () -> list.getModel().getSize() == 1);
            SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
            // A call that must never happen cannot be awaited, so the test waits a fixed half
            // second before checking that none came.
            Thread.sleep(500);
            assertTrue(TestCM.calls(calls, "setCMDisconnectAction").isEmpty());

            JComboBox<?> box = find(nodes, JComboBox.class, b -> true);
            SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(1));
            TestCM.await("the choice sent", 5000, () -> !TestCM.calls(calls, "setCMDisconnectAction").isEmpty());
            // TestCM.calls gives one argument list per call: exactly one setCMDisconnectAction,
            // carrying 1, the index picked in the box.
            assertEquals(List.of(List.of(1)), TestCM.calls(calls, "setCMDisconnectAction"));
        } finally {
            // Runs even when an assertion fails, so the shared CM's Nodes list is empty again for
            // the other test that expects exactly one entry.
            cm.unregisterNode("shown.test");
            TestCM.await("node removed", 5000, () -> list.getModel().getSize() == 0);
        }
    }

    @Test
    void definitionFileLoadsIntoItsFrameAndSubmitQueuesAJob() throws Exception {
        Container resources = tab(cm.console, "Resources");
        JTextField url = find(resources, JTextField.class, f -> true);
        int stores = cm.getResourceDefStores().getSize();

        File broken = File.createTempFile("broken", ".rdf");
        // The missing closing brace makes the text unreadable, and the assertion below checks that
        // no store is added for it.
        Files.writeString(broken.toPath(), "cluster c { nodes a;");
        // postActionEvent fires the field's action listeners as pressing Enter would.
        SwingUtilities.invokeAndWait(() -> { url.setText(broken.toURI().toString()); url.postActionEvent(); });
        assertEquals(stores, cm.getResourceDefStores().getSize());

        File example = new File(TestCM.BASEDIR, "examples/lab.rdf");
        SwingUtilities.invokeAndWait(() -> { url.setText(example.toURI().toString()); url.postActionEvent(); });
        assertEquals(stores + 1, cm.getResourceDefStores().getSize());
        // The new store is appended, so it sits at the old count as its index.
        ResourceDefStore store = (ResourceDefStore)cm.getResourceDefStores().getElementAt(stores);
        assertEquals("Local lab", store.getName());
        JFrame frame = store.getFrame();
        assertTrue(frame.isVisible());
        Container clusters = tab(frame, "Clusters");
        assertEquals("local", find(clusters, JList.class, l -> l.getModel().getSize() > 0).getModel().getElementAt(0).toString());

        // Display shows the store's frame again
        SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
        // The store list is the one whose model is the CM's own list of stores, not merely the
        // first list in the tab.
        JList<?> storeList = find(resources, JList.class, l -> l.getModel() == cm.getResourceDefStores());
        SwingUtilities.invokeAndWait(() -> storeList.setSelectedIndex(stores));
        click(resources, "Display");
        assertTrue(frame.isVisible());

        // Submit: one argument per parameter, in the application's order
        AppPanel apps = (AppPanel)tab(frame, "Applications");
        JList<?> appList = find(apps, JList.class, l -> true);
        // Selects by equality with the application's name.
        SwingUtilities.invokeAndWait(() -> appList.setSelectedValue("examples.TreeSum", false));
        click(apps, "Submit");
        JobScheduler scheduler = cm.getJobScheduler();
        TestCM.await("queued job", 5000, () -> scheduler.getPendingDynamicJobReqs().size() == 1);
        JobRequest job = (JobRequest)scheduler.getPendingDynamicJobReqs().elementAt(0);
        assertEquals("examples.TreeSum", job.getAppName());
        // The arguments are the values Submit read from TreeSum's parameter fields, one per
        // parameter and in order.
        assertArrayEquals(new String[] {"100", "10", "0"}, job.getArgs());
        // Cancelling empties the pending queue again, so the other tests on this CM start without
        // this job.
        scheduler.cancelJob(job.getJobAttrib());
        assertEquals(0, scheduler.getPendingDynamicJobReqs().size());
    }

    @Test
    void httpServerServesAliasedFiles() throws Exception {
        File data = File.createTempFile("data", ".txt");
        Files.writeString(data.toPath(), "file contents");
        // The URL path embeds the file's canonical path after /DOGMAdata/, and the alias below
        // maps exactly that path to the file.
        String path = "/DOGMAdata/" + data.getCanonicalPath();
        cm.addHttpServerAlias("file", path, data.getCanonicalPath());
        try (InputStream in = new URL("http://127.0.0.1:8180" + path).openStream()) {
            assertEquals("file contents", new String(in.readAllBytes()));
        }
        // HttpURLConnection throws FileNotFoundException for a not-found response, so an unaliased
        // path under /DOGMAdata/ is refused.
        assertThrows(java.io.FileNotFoundException.class,
                     () -> new URL("http://127.0.0.1:8180/DOGMAdata/nothing").openStream());
    }
}
