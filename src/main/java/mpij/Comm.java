/*
 * Gives callers MPI-style point-to-point messaging within one process group, on top of a shared
 * Communicator. Every send, receive and probe translates group ranks through rank2WorldRank and
 * passes this Comm's context along with the tag. Blocking sends lock the Communicator's
 * per-destination sender object, then either queue the message when that sender is active or send
 * directly. The immediate variants fill in a caller-supplied Request for later completion. ssend
 * adds a header message and then waits for a matching synch reply.
 */
package mpij;

/**
 * Ranks passed in are group ranks, mapped to world ranks before reaching the communicator. context
 * keeps this Comm's messages apart.
 */
public class Comm {
    private static final boolean debug = false;
    /**
     * Holds the sender array, indexed by world rank, that every send variant locks and queues on,
     * plus the receive, probe and synch-wait calls.
     */
    Communicator communicator;
    Group myGroup;
    /**
     * Passed unchanged to every communicator call, alongside the tag narrowed to short.
     */
    short context;
    /**
     * Indexed by group rank and holding world ranks. It is the group's own array, so later changes
     * to the group's mapping show up here too.
     */
    int[] rank2WorldRank;

    public
    int size() {
        return myGroup.size;
    }

    public
    int rank() {
        return myGroup.myRank;
    }

    public
    void displayDebugProcessInfo() {
        System.out.println("rank: " + myGroup.myRank);
        System.out.println("size: " + myGroup.size);
        System.out.println("context: " + context);
    }

    /**
     * Any value other than -40 from Group.compare is returned unchanged.
     */
    public
    static int compare(Comm comm1, Comm comm2) {
        if (comm1 == comm2) {
            // -40 means identical. When Group.compare reports -40 for distinct Comms, the result
            // becomes -41.
            return -40; // identical
        }
        int result = Group.compare(comm1.myGroup, comm2.myGroup);
        if (result == -40) {
            result = -41; // congruent
        }
        return result;
    }

    public
    Group group() {
        return myGroup;
    }

    public
    void send(Object buf, int offset, int count, Datatype type,
                                           int dest, int tag)
            throws MPIException {
        // Stays null on the direct path, so only a queued send waits after the lock is released.
        Request request = null;
        // Locking the sender for dest keeps messages to one destination in order, whether queued
        // or sent directly. A queued send is awaited after the lock is released, so other threads
        // can queue meanwhile.
        synchronized (communicator.sender[rank2WorldRank(dest)]) {
            if (communicator.sender[rank2WorldRank(dest)].isActive()) {
                // A fresh Request gives this call something to block on until the queued message
                // is handled.
                request = new Request();
                communicator.sender[rank2WorldRank(dest)].queueMessage(
                            buf, offset,
                            count, type, (short)tag,
                            context, request);
            } else {
                // Object[] buffers go through send2D.
                if ( !(buf instanceof Object[] ) )
                    communicator.send(buf, offset, count, type, rank2WorldRank(
                                        dest),
                                (short)tag,
                                                    context, null);
                else
                    communicator.send2D((Object[])buf, offset, count, type,
                                        rank2WorldRank(dest),
                                (short)tag,
                                                    context, null);

            }
        }
        if (request != null) {
            request.waitFor(null);
        }
    }
    public
    void send(Object buf, Datatype type,
                                           int dest, int tag)
            throws MPIException {
        // Offset is 0 and the count is the whole buffer's length for this datatype, as computed by
        // Util.getLength; the other short overloads follow the same rule.
        send(buf, 0, Util.getLength(buf, type), type, dest,
                                                                tag);
    }
    public
    void bsend(Object buf, int offset, int count, Datatype type,
                                           int dest, int tag)
            throws MPIException {
        // Converts to bytes first. The queued message carries a null request, so bsend never waits
        // for delivery.
        byte[] tempBuf = Util.convertToBytes(buf, offset, count, type);
        // Uses the same per-destination lock as send, so bsend and send messages to one rank keep
        // their order.
        synchronized (communicator.sender[rank2WorldRank(dest)]) {
            if (communicator.sender[rank2WorldRank(dest)].isActive()) {
                communicator.sender[rank2WorldRank(dest)].queueMessage(
                            tempBuf, 0,
                            tempBuf.length,
                            Datatype.CONVERTED_TO_BYTE,
                            (short)tag, context, null);
            } else {
                // A direct send takes a null request, just like the queued path.
                communicator.send(tempBuf, 0, tempBuf.length,
                                  Datatype.CONVERTED_TO_BYTE,
                                  rank2WorldRank(dest),
                                  (short)tag, context, null);
            }
        }
    }

    public
    void bsend(Object buf, Datatype type,
                                           int dest, int tag)
            throws MPIException {
        bsend(buf, 0, Util.getLength(buf, type), type, dest,
                                                                tag);
    }
    public
    void ssend(Object buf, int offset, int count, Datatype type,
                                           int dest, int tag)
            throws MPIException {
        // Six-byte header: tag as 2 big-endian bytes, then synchId as 4. For tag 5 and synchId 258
        // it is 00 05 00 00 01 02.
        int synchId = communicator.getSynchId();
        byte[] headerBuf = new byte[6];
        // tag
        short shortTag = (short) tag;
        // The tag is cut to 16 bits first, so tag 70000 is sent as 4464, and tag -1 gives bytes FF
        // FF.
        headerBuf[0] = (byte)(shortTag >> 8);
        headerBuf[1] = (byte)shortTag;
        // id
        headerBuf[2] = (byte)(synchId >> 24);
        headerBuf[3] = (byte)(synchId >> 16);
        headerBuf[4] = (byte)(synchId >> 8);
        headerBuf[5] = (byte)synchId;
        // Header (tag -4) and data go out under one sender lock, so nothing interleaves between
        // them. The nested send relocks the same monitor, which is reentrant.
        synchronized (communicator.sender[rank2WorldRank(dest)]) {
            // header message announcing the synchronous send
            send(headerBuf, 0, headerBuf.length, MPIJ.BYTE, dest,
                 Communicator.SYNCH_TAG);
            // This is the same per-destination send path as a plain send, but with the caller's
            // own tag.
            send(buf, offset, count, type, dest, tag);
        }
        // Blocks until dest's synch message for this synchId arrives.
        communicator.waitForSynchMsg(synchId, rank2WorldRank(dest));
    }

    public
    void ssend(Object buf, Datatype type,
                                           int dest, int tag)
            throws MPIException {
        ssend(buf, 0, Util.getLength(buf, type), type, dest,
                                                                tag);
    }
    public
    void rsend(Object buf, int offset, int count, Datatype type,
                                           int dest, int tag)
            throws MPIException {
        // Same as send.
        send(buf, offset, count, type, dest, tag);
    }
    public
    void rsend(Object buf, Datatype type,
                                           int dest, int tag)
            throws MPIException {
        send(buf, 0, Util.getLength(buf, type), type, dest,
                                                                tag);
    }
    public
    void recv(Object buf, int offset, int count, Datatype type,
                                int source, int tag,
                                Status status)
        throws MPIException {
        // Negative sources skip translation, and rank2WorldRank would return them unchanged
        // anyway. Tags above 32767 wrap, so 40000 becomes -25536.
        communicator.receive(buf, offset,
                             count, type,
                             source >= 0 ? rank2WorldRank(source) : source,
                             (short)tag,
                             context, myGroup, status, null);
    }

    public
    void recv(Object buf, Datatype type,
                                int source, int tag,
                                Status status)
        throws MPIException {
        communicator.receive(buf, 0,
                             Util.getLength(buf, type), type,
                             source >= 0 ? rank2WorldRank(source) : source,
                             (short)tag,
                             context, myGroup, status, null);
    }
    public final
    void isend(Object buf, int offset, int count, Datatype type,
                                    int dest, int tag, Request request)
            throws MPIException {
        // Always queued, whether or not the sender is active. Returns at once, and completion is
        // reported through request.
        request.reset();
        // On a send request, receiveStatus is set to the caller's count and tag before the message
        // is queued. This means the values are already there whenever the sender completes the
        // request.
        request.receiveStatus = new Status();
        request.receiveStatus.count = count;
        request.receiveStatus.tag = (short)tag;
        synchronized (communicator.sender[rank2WorldRank(dest)]) {
            communicator.sender[rank2WorldRank(dest)].queueMessage(
                        buf, offset, count,
                        type, (short)tag,
                        context, request);
        }
    }

    public final
    void ibsend(Object buf, int offset, int count, Datatype type,
                                    int dest, int tag, Request request)
            throws MPIException {
        // The request is reset before bsend runs, so a bsend exception leaves it reset but never
        // marked complete.
        request.reset();
        request.receiveStatus = new Status();
        request.receiveStatus.count = count;
        request.receiveStatus.tag = (short)tag;
        bsend(buf, offset, count, type, dest, tag);
        // Marked complete at once, since bsend has already converted the data.
        request.setComplete(null);
    }

    /**
     * The body matches isend: no SYNCH_TAG header is sent and there is no wait on waitForSynchMsg,
     * unlike ssend.
     */
    public final
    void issend(Object buf, int offset, int count, Datatype type,
                                    int dest, int tag, Request request)
            throws MPIException {
        request.reset();
        request.receiveStatus = new Status();
        request.receiveStatus.count = count;
        request.receiveStatus.tag = (short)tag;
        synchronized (communicator.sender[rank2WorldRank(dest)]) {
            communicator.sender[rank2WorldRank(dest)].queueMessage(
                        buf, offset, count,
                        type, (short)tag,
                        context, request);
        }
    }

    /**
     * The body matches isend; the message is queued and completion comes through request.
     */
    public final
    void irsend(Object buf, int offset, int count, Datatype type,
                                    int dest, int tag, Request request)
            throws MPIException {
        request.reset();
        request.receiveStatus = new Status();
        request.receiveStatus.count = count;
        request.receiveStatus.tag = (short)tag;
        synchronized (communicator.sender[rank2WorldRank(dest)]) {
            communicator.sender[rank2WorldRank(dest)].queueMessage(
                        buf, offset, count,
                        type, (short)tag,
                        context, request);
        }
    }

    public final
    void irecv(Object buf, int offset, int count, Datatype type,
                                 int dest, int tag, Request request)
            throws MPIException {
        request.reset();
        request.receiveStatus = new Status();
        // The parameter named dest acts as the source here. The request and its fresh status go to
        // receive, so the Communicator can fill and complete them after this call returns.
        communicator.receive(buf, offset, count, type, rank2WorldRank(dest),
                             (short)tag,
                                context, myGroup, request.receiveStatus, request);
    }

    public
    boolean iprobe(int source, int tag,
                                Status status)
        throws MPIException {
        // The caller must supply a non-null status, since its msg field is read right after the
        // probe.
        communicator.probe(rank2WorldRank(source), (short)tag,
                                context, myGroup, status, false);
        // Non-blocking. True only when probe filled status.msg.
        return status.msg != null;
    }
    public
    void probe(int source, int tag,
                                Status status)
        throws MPIException {
        // The final true makes this call block, unlike iprobe, which passes false.
        communicator.probe(rank2WorldRank(source), (short)tag,
                                context, myGroup, status, true);
    }

    /**
     * Negative ranks are returned as-is. A non-negative rank must be below the group size.
     */
    private int rank2WorldRank(int rank) {
        if (rank < 0) {
            return rank;
        }
        // A rank at or above the group size goes past the array's end and throws
        // ArrayIndexOutOfBoundsException.
        return this.rank2WorldRank[rank];
    }

    /**
     * Package-private, so Comm objects are built inside mpij with a communicator, group and
     * context that belong together.
     */
    Comm(Communicator communicator, Group myGroup, short context) {
        this.communicator = communicator;
        this.myGroup = myGroup;
        this.context = context;
        // Shares the group's array rather than copying it.
        this.rank2WorldRank = myGroup.rank2WorldRank;
    }
}
