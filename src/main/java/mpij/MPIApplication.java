package mpij;

import java.io.PrintStream;

/**
 * Base class of an MPIJ application. The node launcher creates an instance for every rank and
 * calls start; the application implements MPIMain, writes to out and talks to the other ranks
 * through COMM_WORLD. Ranks of one host run in one JVM, so this state is per instance.
 */
public abstract class MPIApplication {
    /** This rank's output. */
    protected PrintStream out;
    /** The world communicator: every rank of the job, ranked by its place in the node list. */
    protected Intracomm COMM_WORLD;

    /**
     * Joins this rank to the job (together with the other ranks of its host), runs MPIMain, then
     * waits until every rank has finished. An exception of MPIMain is passed on at once.
     */
    public void start(MPIJNodeLauncher launcher, String[] args) throws MPIException {
        out = new PrintStream(launcher.getOut(), true);
        Communicator communicator = new Communicator(launcher);
        int[] worldRanks = new int[launcher.getNumNodes()];
        for (int i = 0; i < worldRanks.length; i++)
            worldRanks[i] = i;
        COMM_WORLD = new Intracomm(communicator,
                new Group(worldRanks, launcher.getMyNodeIndex()), (short) 0);
        MPIMain(args);
        communicator.shutdown();
    }

    public abstract void MPIMain(String[] args) throws MPIException;
}
