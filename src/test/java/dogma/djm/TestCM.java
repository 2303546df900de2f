/*
 * Runs Configuration Managers and node JVMs for the tests and fakes nodes over RMI. cm() lazily
 * builds one shared CM with its own registry, and startJava/startNode launch separate JVMs on this
 * build's class path, each writing its output to out.txt in its own directory, where read() and
 * await() poll for expected text. Every launched process is kept in processes so that stopAll()
 * can kill them after a test class. fakeNode and calls work as a pair: the proxy appends each call
 * to a shared list and calls() filters that list by method name.
 */
package dogma.djm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dogma.djm.entity.ManagerEntityList;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * Helpers: Configuration Managers in the test JVM, node JVMs started through NodeBoot, and
 * stand-in nodes that record what the CM sends them.
 */
class TestCM {
    /**
     * Directory or jar the CM classes were loaded from; it becomes the child JVMs' class path and
     * the nodes' codebase.
     */
    static final File CLASSES = new File(ConfigManagerImpl.class.getProtectionDomain()
        .getCodeSource().getLocation().getPath());
    static final File BASEDIR = CLASSES.getParentFile().getParentFile();
    /**
     * A synchronized list, since tests in several classes may start and stop processes.
     */
    static final List<Process> processes = new Vector<>();

    static {
        // Set before any RMI export in this JVM so that stubs name the loopback address.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }

    /**
     * Binds port 0 so the OS picks a free port, then closes the socket and returns its number for
     * a registry to take.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static int cmPort;
    private static ConfigManagerImpl cm;

    /** The CM of this JVM, started as main starts one: its console exists before any node. */
    static synchronized ConfigManagerImpl cm() throws Exception {
        // Built once per JVM; synchronized so concurrent callers share the same CM and port.
        if (cm == null) {
            cmPort = freePort();
            Registry registry = LocateRegistry.createRegistry(cmPort);
            cm = new ConfigManagerImpl(cmPort, "127.0.0.1", registry);
            // The console is attached before the CM is bound, so it exists before any node can
            // register.
            cm.console = new dogma.djm.cmconsole.CMConsole(cm);
            registry.rebind("ConfigManager", cm);
        }
        return cm;
    }

    static Process startJava(File dir, String... args) throws IOException {
        List<String> cmd = new Vector<>(List.of(System.getProperty("java.home") + "/bin/java",
            "-Duser.timezone=UTC", "-Djava.rmi.server.hostname=127.0.0.1",
            "-cp", CLASSES.getPath()));
        cmd.addAll(List.of(args));
        // stderr is merged into out.txt, so failures show up in the same file the tests search.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "out.txt")).start();
        processes.add(p);
        return p;
    }

    static Process startNode(File dir, int cmPort, String name) throws IOException {
        dir.mkdirs();
        // NodeBoot gets the CM host, its port, the node's name and the class directory as a URL
        // codebase.
        return startJava(dir, "dogma.djm.NodeBoot", "127.0.0.1", "" + cmPort, name,
                         CLASSES.toURI().toString());
    }

    static String read(File f) {
        try {
            // A missing or unreadable file reads as empty, so a poll just keeps waiting instead of
            // throwing.
            return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
        } catch (IOException e) {
            return "";
        }
    }

    /** A list that its owner keeps of the tracker's, and that hears of changes on another thread. */
    static ManagerEntityList ownList(Object owner, String field) throws Exception {
        // Reads a private field by reflection; field must be declared on the owner's own class,
        // not a superclass.
        Field list = owner.getClass().getDeclaredField(field);
        list.setAccessible(true);
        return (ManagerEntityList)list.get(owner);
    }

    static void await(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is tested before the deadline, so a condition already true passes even
        // with zero millis; otherwise it is retried every 200 ms until the assertion fails.
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(200);
        }
    }

    static void stopAll() {
        for (Process p : processes)
            p.destroyForcibly();
        processes.clear();
    }

    /** A node that answers as a live one would and records each call, name first. */
    static NodeManager fakeNode(List<Object[]> calls, boolean alive) {
        return (NodeManager)Proxy.newProxyInstance(NodeManager.class.getClassLoader(),
            new Class<?>[] {NodeManager.class}, (proxy, m, a) -> {
                // Object methods are answered before the alive check, so even a dead fake node can
                // be compared and hashed in collections.
                if (m.getDeclaringClass() == Object.class)
                    return m.getName().equals("equals") ? (Object)(proxy == a[0]) :
                        m.getName().equals("hashCode") ? (Object)System.identityHashCode(proxy) : "fakeNode";
                if (!alive)
                    throw new RemoteException("node is gone");
                List<Object> call = new Vector<>(List.of(m.getName()));
                if (a != null)
                    call.addAll(Arrays.asList(a));
                calls.add(call.toArray());
                // An int method returns 1, a boolean one true, and any other null.
                if (m.getReturnType() == int.class)
                    return 1;
                return (m.getReturnType() == boolean.class) ? (Object)true : null;
            });
    }

    /** The recorded calls of one method, without its name. */
    static List<List<Object>> calls(List<Object[]> calls, String method) {
        List<List<Object>> found = new Vector<>();
        for (Object[] call : calls)
            if (call[0].equals(method))
                found.add(Arrays.asList(call).subList(1, call.length));
        return found;
    }
}
