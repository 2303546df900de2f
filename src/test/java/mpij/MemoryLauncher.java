package mpij;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Test stand-in for the node launcher: the ranks of a job are threads of this JVM. Every host gets
 * its own class loader for mpij, so that the ranks of one host share the mpij statics as they do
 * in a node's JVM, and other hosts do not. Messages are kept per host and sender host name, like
 * a node's message buffers; a message between hosts is copied by serialisation, as RMI does.
 */
public class MemoryLauncher implements MPIJNodeLauncher {
    /** host + "/" + sending host -> {id, message} pairs; shared by the whole job. */
    private final Map<String, List<Object[]>> buffers;
    private final String[] hosts;
    private final int rank;
    private final OutputStream out;

    MemoryLauncher(Map<String, List<Object[]>> buffers, String[] hosts, int rank,
            OutputStream out) {
        this.buffers = buffers;
        this.hosts = hosts;
        this.rank = rank;
        this.out = out;
    }

    /**
     * Runs the ranks of nodes (host names separated by commas) with application class app and
     * args, and returns each rank's output.
     */
    static String[] run(String nodes, String app, String... args) throws Throwable {
        String[] hosts = nodes.split(",");
        Map<String, List<Object[]>> buffers = new HashMap<>();
        Map<String, ClassLoader> loaders = new HashMap<>();
        ByteArrayOutputStream[] outs = new ByteArrayOutputStream[hosts.length];
        Throwable[] failure = new Throwable[1];
        Thread[] threads = new Thread[hosts.length];
        for (int r = 0; r < hosts.length; r++) {
            Method start = loaders.computeIfAbsent(hosts[r], h -> new HostLoader())
                    .loadClass(MemoryLauncher.class.getName()).getDeclaredMethod("start",
                            Map.class, String[].class, int.class, String.class, String[].class,
                            OutputStream.class);
            int rank = r;
            outs[r] = new ByteArrayOutputStream();
            threads[r] = new Thread(() -> {
                try {
                    start.invoke(null, buffers, hosts, rank, app, args, outs[rank]);
                } catch (InvocationTargetException e) {
                    failure[0] = e.getCause();
                } catch (ReflectiveOperationException e) {
                    failure[0] = e;
                }
            });
            threads[r].start();
        }
        long end = System.currentTimeMillis() + 20000;
        for (Thread t : threads)
            t.join(Math.max(1, end - System.currentTimeMillis()));
        if (failure[0] != null)
            throw failure[0];
        String[] result = new String[hosts.length];
        for (int r = 0; r < hosts.length; r++) {
            assertFalse(threads[r].isAlive(), "rank " + r + " hangs");
            result[r] = outs[r].toString();
        }
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertFalse(t.getName().startsWith("MPIJ pump"), "left over: " + t.getName());
        return result;
    }

    /** One rank, run inside its host's class loader. */
    public static void start(Map<String, List<Object[]>> buffers, String[] hosts, int rank,
            String app, String[] args, OutputStream out) throws Exception {
        MPIApplication application = (MPIApplication) Class.forName(app, true,
                MemoryLauncher.class.getClassLoader()).getDeclaredConstructor().newInstance();
        application.start(new MemoryLauncher(buffers, hosts, rank, out), args);
    }

    public void send(Object message, String destination, Object tag) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(message);
        put(destination, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
                .readObject(), tag);
    }

    public void sendLocal(Object message, Object tag) {
        put(hosts[rank], message, tag);
    }

    private void put(String host, Object message, Object tag) {
        synchronized (buffers) {
            buffers.computeIfAbsent(host + "/" + hosts[rank], k -> new ArrayList<>())
                    .add(new Object[] { tag, message });
            buffers.notifyAll();
        }
    }

    public Object receive(String source, Object tag) throws InterruptedException {
        synchronized (buffers) {
            List<Object[]> buffer = buffers.computeIfAbsent(hosts[rank] + "/" + source,
                    k -> new ArrayList<>());
            while (true) {
                for (Iterator<Object[]> i = buffer.iterator(); i.hasNext();) {
                    Object[] entry = i.next();
                    if (entry[0].equals(tag)) {
                        i.remove();
                        return entry[1];
                    }
                }
                buffers.wait();
            }
        }
    }

    public int getNumNodes() {
        return hosts.length;
    }

    public int getMyNodeIndex() {
        return rank;
    }

    public String getNodeName(int index) {
        return hosts[index];
    }

    public OutputStream getOut() {
        return out;
    }

    /** Loads mpij and the MPIJ applications itself, everything else from the test's loader. */
    private static class HostLoader extends URLClassLoader {
        HostLoader() {
            super(new URL[] { location(MPIApplication.class), location(MemoryLauncher.class) },
                    MemoryLauncher.class.getClassLoader());
        }

        private static URL location(Class<?> c) {
            return c.getProtectionDomain().getCodeSource().getLocation();
        }

        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("mpij.") && !name.startsWith("gmj.test.mpi."))
                return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                return c != null ? c : findClass(name);
            }
        }
    }
}
