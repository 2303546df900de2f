package dogma.djm;

/**
 * Ends the node's JVM a few seconds after a shutdown, so that the last remote call returns and
 * the output is flushed.
 */
class Terminator implements Runnable {
    // Not a constant, so printing it loads this class while the codebase is still reachable
    static final String forceClassLoadMessage = new String("Terminator ready");

    private int seconds;

    public void run() {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) { }
        System.out.flush();
        System.err.flush();
        System.exit(0);
    }

    Terminator(int seconds) {
        this.seconds = seconds;
        new Thread(this, "Terminator").start();
    }
}
