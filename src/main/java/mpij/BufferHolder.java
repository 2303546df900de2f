/*
 * Coordinates one writer and several reader threads over a single shared buffer through a
 * three-phase cycle. set waits for UNSET, stores the buffer and moves to SET. Each reader's get
 * waits for SET and for its own clear flag, then clears that flag so it cannot read the same
 * buffer twice. After numReaders calls to release, the buffer is dropped, the phase becomes DONE
 * and every flag is set again; waitForRelease waits for DONE and resets the phase to UNSET so the
 * next set can proceed.
 */
package mpij;

// Holds a buffer read by a node's children.
// the idea is that there will be shared read, not multiple separate reads

class BufferHolder {
    private final static int
        P_UNSET = 0,
        P_SET = 1,
        P_DONE = 2;

    private final static boolean debug = false;
    private Object buffer;
    private int numReaders;
    private int releaseCount;
    private boolean[] childClear;
    int phase;

    void set(Object buffer, int numReaders) {
        synchronized (this) {
            waitForPhase(P_UNSET);

            this.buffer = buffer;
            this.numReaders = numReaders;
            setPhase(P_SET);
        }
    }
    void waitForRelease() {
        synchronized (this) {
            waitForPhase(P_DONE);
            setPhase(P_UNSET);
        }
    }

    /**
     * childId must be below the numChildren given to the constructor.
     */
    Object get(int childId) {
        synchronized (this) {
            waitForChildClear(childId);
            waitForPhase(P_SET);

            childClear[childId] = false;
            return buffer;
        } // synchronized
    }
    void release(int childId) {
        synchronized (this) {
            // For example, with numReaders 3, the third release resets the counters and ends the
            // cycle.
            releaseCount++;
            if (releaseCount >= numReaders) {
                releaseCount = 0;
                numReaders = 0;
                buffer = null;
                setPhase(P_DONE);
                clearChildren();
            }
        }
    }

    private void clearChildren() {
        for (int i = 0; i < childClear.length; i++) {
            childClear[i] = true;
        }
        notifyAll();
    }

    private void waitForChildClear(int childId) {
        while (childClear[childId] == false) {
            Thread.dumpStack();
            try {
                wait();
            } catch (InterruptedException ignore) {
            }
        }
    }

    private void waitForPhase(int thisPhase) {
        while (phase != thisPhase) {
            try {
                wait();
            } catch (InterruptedException ignore) {
            }
        }
    }

    private void setPhase(int newPhase) {
        phase = newPhase;
        notifyAll();
    }

    BufferHolder(int numChildren) {
        childClear = new boolean[numChildren];
        for (int i = 0; i < childClear.length; i++) {
            childClear[i] = true;
        }
        phase = P_UNSET;
    }
}
