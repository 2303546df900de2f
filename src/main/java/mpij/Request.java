package mpij;

/**
 * Completion of a non-blocking call. Requests are reused: every call starts with reset.
 */
public class Request {
    /** Filled by a receive; a send stores its count and tag here. */
    Status receiveStatus;
    private boolean complete;
    private MPIException error;

    synchronized void reset() {
        complete = false;
        error = null;
    }

    synchronized void setComplete(Status status) {
        if (status != null)
            receiveStatus = status;
        complete = true;
        notifyAll();
    }

    synchronized void setError(MPIException e) {
        error = e;
        setComplete(null);
    }

    /**
     * Blocks until the call is complete and copies its status into status (which may be null).
     */
    public synchronized void waitFor(Status status) throws MPIException {
        while (!complete)
            Util.waitOn(this);
        if (error != null)
            throw error;
        if (status != null && receiveStatus != null) {
            status.source = receiveStatus.source;
            status.tag = receiveStatus.tag;
            status.count = receiveStatus.count;
            status.msg = receiveStatus.msg;
        }
    }
}
