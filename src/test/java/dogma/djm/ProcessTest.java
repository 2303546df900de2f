package dogma.djm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The CM started by its main and two nodes started by NodeBoot, each in its own JVM, as the
 * README starts them.
 */
class ProcessTest {

    @AfterAll
    static void stop() {
        TestCM.stopAll();
    }

    static NodeManager nodeManager(ConfigManager cm, String name) {
        try {
            return cm.getNodeManager(name);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    void nodesRegisterFailAndComeBackToARestartedCM() throws Exception {
        File dir = Files.createTempDirectory("cm").toFile();
        File log = new File(dir, "NodeTracker.log");
        int port = TestCM.freePort();
        String[] cmArgs = {"dogma.djm.ConfigManagerImpl", "-port", "" + port};

        // J1: the CM binds "ConfigManager" in its registry
        Process cmProcess = TestCM.startJava(dir, cmArgs);
        TestCM.await("CM ready", 20000, () -> TestCM.read(new File(dir, "out.txt")).contains("ready on port " + port));
        ConfigManager cm = (ConfigManager)Naming.lookup("rmi://127.0.0.1:" + port + "/ConfigManager");
        assertEquals("127.0.0.1", cm.getCMHostName());
        assertTrue(cm.getFileIOControllerPort() > 0 && cm.getOutStreamMasterPort() > 0);

        // J2: two nodes register and are logged
        File node2 = new File(dir, "node2"), node3 = new File(dir, "node3");
        TestCM.startNode(node2, port, "127.0.0.2");
        Process process3 = TestCM.startNode(node3, port, "127.0.0.3");
        TestCM.await("registrations", 20000, () -> TestCM.read(log).contains("Registered 127.0.0.2 Time")
                     && TestCM.read(log).contains("Registered 127.0.0.3 Time"));
        // the tracker logs a change just after it queues it for its list
        ConfigManager listed = cm;
        TestCM.await("node listed", 5000, () -> nodeManager(listed, "127.0.0.3") != null);
        cm.getNodeManager("127.0.0.2").setCMDisconnectAction(1);

        // J3: a node JVM that dies is found by the tracker, removed and logged
        process3.destroyForcibly();
        TestCM.await("failure detection", 75000, () -> TestCM.read(log).contains("UN-Registered 127.0.0.3 Time"));
        TestCM.await("node unlisted", 5000, () -> nodeManager(listed, "127.0.0.3") == null);

        // J9: the node that waits for its CM registers again when the CM is started again
        cmProcess.destroyForcibly().waitFor();
        TestCM.await("node waiting", 20000, () -> TestCM.read(new File(node2, "out.txt")).contains("WAITING FOR CM RECONNECT"));
        cmProcess = TestCM.startJava(dir, cmArgs);
        TestCM.await("re-registration", 30000, () -> TestCM.read(new File(node2, "out.txt")).contains("NODE SUCCESSFULLY RE-REGISTERED"));
        assertEquals(2, Stream.of(TestCM.read(log).split("\n")).filter(l -> l.startsWith("Registered 127.0.0.2 ")).count());

        // The CM shuts down on request and logs its nodes out
        cm = (ConfigManager)Naming.lookup("rmi://127.0.0.1:" + port + "/ConfigManager");
        cm.requestShutdown();
        assertTrue(cmProcess.waitFor(15, TimeUnit.SECONDS));
        assertTrue(TestCM.read(log).endsWith("\n"));
        String[] lines = TestCM.read(log).split("\n");
        assertTrue(lines[lines.length - 1].startsWith("UN-Registered 127.0.0.2 Time "));
    }
}
