package mpij;

import java.nio.ByteBuffer;
import java.util.Vector;

import mpij.util.IntList;

/**
 * Carries the messages of one rank (a process of the job, identified by its world rank). The
 * transport is the node launcher's messaging: each frame to world rank d is a byte[] sent under
 * the id "MPIJ/me/d/seq", seq counting the frames from me to d, and one pump thread per peer
 * takes that peer's frames in sequence. Frames to this rank itself are dispatched at once; a
 * peer on this host sends with sendLocal, which keeps them under this host's own name, so the
 * node list must name the hosts as the nodes name themselves.
 * A frame is kind (1 byte), context (2), tag (2) and count (4), big-endian, then the items.
 */
class Communicator {
    private static final byte DATA = 0, ACK = 1, CONTEXT_REQUEST = 2, CONTEXT_REPLY = 3, BYE = 4;
    private static final int HEADER = 9;
    /** Tag of the message that announces a synchronous send (Comm.ssend). */
    static final short SYNCH_TAG = -4;

    /** One per world rank; Comm locks it to keep its messages to that rank in order. */
    Sender[] sender;
    private MPIJNodeLauncher launcher;
    private int me;
    private Thread[] pumps;
    /** Messages no receive has taken yet, and the receives posted by irecv, in arrival order. */
    private Vector arrived = new Vector();
    private Vector posted = new Vector();
    /**
     * Per world rank: the synchIds it acknowledged, and the one it announced for its next message
     * (0: none).
     */
    private IntList[] acks;
    private int[] announcedSynch;
    private int lastSynchId, nextContext = 1, contextReply;

    Communicator(MPIJNodeLauncher launcher) {
        this.launcher = launcher;
        me = launcher.getMyNodeIndex();
        int size = launcher.getNumNodes();
        sender = new Sender[size];
        acks = new IntList[size];
        announcedSynch = new int[size];
        pumps = new Thread[size];
        for (int i = 0; i < size; i++) {
            sender[i] = new Sender(i);
            acks[i] = new IntList();
        }
        for (int i = 0; i < size; i++)
            if (i != me) {
                final int source = i;
                pumps[i] = new Thread(new Runnable() {
                    public void run() {
                        pump(source);
                    }
                }, "MPIJ pump " + i + "->" + me);
                pumps[i].start();
            }
    }

    String getHostname(int worldRank) {
        return launcher.getNodeName(worldRank);
    }

    boolean isLocal(int worldRank) {
        return getHostname(worldRank).equals(getHostname(me));
    }

    /**
     * Hands count items to the transport for dest; never waits for a receive.
     */
    void send(Object buf, int offset, int count, Datatype type, int dest, short tag,
            short context, Request request) throws MPIException {
        sender[dest].deliver(frame(DATA, tag, context, count, buf, offset, type));
        if (request != null)
            request.setComplete(null);
    }

    void send2D(Object[] buf, int offset, int count, Datatype type, int dest, short tag,
            short context, Request request) throws MPIException {
        send(buf, offset, count, type, dest, tag, context, request);
    }

    /**
     * Takes the earliest arrived message from source (any if negative) with tag (ANY_TAG: any
     * tag from 0) in context. Without a request it waits for one; with a request it returns at
     * once and the request completes when the message is taken. status.source is the sender's
     * rank in group.
     */
    void receive(Object buf, int offset, int count, Datatype type, int source, short tag,
            short context, Group group, Status status, Request request) throws MPIException {
        Message m;
        synchronized (arrived) {
            while ((m = find(source, tag, context)) == null) {
                if (request != null) {
                    posted.add(new Posted(buf, offset, count, type, source, tag, context, group,
                            request));
                    return;
                }
                Util.waitOn(arrived);
            }
            arrived.remove(m);
        }
        take(m, buf, offset, count, type, group, status, request);
    }

    /**
     * Fills status from the earliest matching message without taking it; non-blocking, status.msg
     * is null when there is none. status.source is the sender's rank in group.
     */
    void probe(int source, short tag, short context, Group group, Status status,
            boolean blocking) {
        synchronized (arrived) {
            Message m;
            while ((m = find(source, tag, context)) == null && blocking)
                Util.waitOn(arrived);
            status.msg = m;
            if (m != null) {
                status.source = group.rank(m.source);
                status.tag = m.tag;
                status.count = m.count;
            }
        }
    }

    synchronized int getSynchId() {
        return ++lastSynchId;
    }

    /**
     * Waits until worldRank has taken the message of a synchronous send.
     */
    void waitForSynchMsg(int synchId, int worldRank) {
        synchronized (acks[worldRank]) {
            int i;
            while ((i = acks[worldRank].indexOf(synchId)) < 0)
                Util.waitOn(acks[worldRank]);
            acks[worldRank].removeIntAt(i);
        }
    }

    /**
     * The first of numNewContexts fresh contexts, 0 when they run out. World rank 0 hands out the
     * contexts of the whole job, so that they differ on every host; one request at a time.
     */
    synchronized short getNewContexts(int numNewContexts) throws MPIException {
        if (me == 0)
            return allocateContexts(numNewContexts);
        contextReply = -1;
        sender[0].deliver(control(CONTEXT_REQUEST, numNewContexts));
        while (contextReply < 0)
            Util.waitOn(this);
        return (short) contextReply;
    }

    private synchronized short allocateContexts(int numNewContexts) {
        int first = nextContext;
        nextContext += numNewContexts;
        return (short) (nextContext - 1 > Short.MAX_VALUE ? 0 : first);
    }

    /**
     * Tells every peer that this rank is done, once its queued messages are sent, and waits until
     * every peer has said so too. World rank 0 hands out contexts until all the others are done,
     * so it says so last.
     */
    void shutdown() throws MPIException {
        if (me != 0)
            sayBye();
        for (int i = 0; i < pumps.length; i++)
            while (pumps[i] != null && pumps[i].isAlive())
                try {
                    pumps[i].join();
                } catch (InterruptedException e) {
                }
        if (me == 0)
            sayBye();
    }

    private void sayBye() throws MPIException {
        for (int i = 0; i < sender.length; i++) {
            sender[i].waitUntilInactive();
            if (i != me)
                sender[i].deliver(control(BYE, 0));
        }
    }

    private byte[] frame(byte kind, short tag, short context, int count, Object buf, int offset,
            Datatype type) throws MPIException {
        byte[] frame = new byte[HEADER + (buf == null ? 0 : count * type.size)];
        ByteBuffer.wrap(frame).put(kind).putShort(context).putShort(tag).putInt(count);
        if (buf != null)
            Util.convertToBytes(buf, offset, count, type, frame, HEADER);
        return frame;
    }

    /** A frame without items: an acknowledgement, a context request or reply, or bye. */
    private byte[] control(byte kind, int count) throws MPIException {
        return frame(kind, (short) 0, (short) 0, count, null, 0, null);
    }

    private static String id(int source, int dest, int seq) {
        return "MPIJ/" + source + "/" + dest + "/" + seq;
    }

    private void pump(int source) {
        try {
            for (int seq = 0; ; seq++) {
                byte[] frame = (byte[]) launcher.receive(getHostname(source), id(source, me, seq));
                if (frame[0] == BYE)
                    return;
                dispatch(source, frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on a frame from source: hands a message to the earliest matching posted receive, else
     * keeps it for receive and probe.
     */
    private void dispatch(int source, byte[] frame) throws MPIException {
        Message m = new Message(source, frame);
        if (frame[0] == ACK) {
            synchronized (acks[source]) {
                acks[source].add(m.count);
                acks[source].notifyAll();
            }
        } else if (frame[0] == CONTEXT_REQUEST) {
            short first = allocateContexts(m.count);
            sender[source].deliver(control(CONTEXT_REPLY, first));
        } else if (frame[0] == CONTEXT_REPLY) {
            synchronized (this) {
                contextReply = m.count;
                notifyAll();
            }
        } else if (m.tag == SYNCH_TAG) {
            // the announcement holds the tag and then the synchId of the very next message
            announcedSynch[source] = ByteBuffer.wrap(frame).getInt(HEADER + 2);
        } else {
            m.synchId = announcedSynch[source];
            announcedSynch[source] = 0;
            Posted p = null;
            synchronized (arrived) {
                for (int i = 0; i < posted.size(); i++) {
                    Posted q = (Posted) posted.elementAt(i);
                    if (m.matches(q.source, q.tag, q.context)) {
                        p = q;
                        break;
                    }
                }
                if (p != null)
                    posted.remove(p);
                else {
                    arrived.add(m);
                    arrived.notifyAll();
                }
            }
            if (p != null)
                take(m, p.buf, p.offset, p.count, p.type, p.group, p.request.receiveStatus,
                        p.request);
        }
    }

    private Message find(int source, short tag, short context) {
        for (int i = 0; i < arrived.size(); i++) {
            Message m = (Message) arrived.elementAt(i);
            if (m.matches(source, tag, context))
                return m;
        }
        return null;
    }

    /**
     * Acknowledges a synchronous message, then converts its items into buf and fills status.
     */
    private void take(Message m, Object buf, int offset, int count, Datatype type,
            Group group, Status status, Request request) throws MPIException {
        try {
            if (m.synchId != 0)
                sender[m.source].deliver(control(ACK, m.synchId));
            int numBytes = m.frame.length - HEADER;
            if (numBytes > count * type.size)
                throw new MPIException("Message truncated: " + numBytes + " bytes for " + count
                        + " items");
            Util.convertFromBytes(m.frame, HEADER, numBytes, buf, offset, type);
            if (status != null) {
                status.source = group.rank(m.source);
                status.tag = m.tag;
                status.count = numBytes / type.size;
                status.msg = m;
            }
        } catch (MPIException e) {
            if (request == null)
                throw e;
            request.setError(e);
            return;
        }
        if (request != null)
            request.setComplete(status);
    }

    /** An arrived message, with the header of its frame read. */
    private static class Message {
        int source, count, synchId;
        short context, tag;
        byte[] frame;

        Message(int source, byte[] frame) {
            ByteBuffer header = ByteBuffer.wrap(frame, 1, HEADER - 1);
            context = header.getShort();
            tag = header.getShort();
            count = header.getInt();
            this.source = source;
            this.frame = frame;
        }

        boolean matches(int source, short tag, short context) {
            return this.context == context && (source < 0 || this.source == source)
                    && (tag == MPIJ.ANY_TAG ? this.tag >= 0 : this.tag == tag);
        }
    }

    /** A receive posted by irecv. */
    private static class Posted {
        Object buf;
        int offset, count, source;
        Datatype type;
        short tag, context;
        Group group;
        Request request;

        Posted(Object buf, int offset, int count, Datatype type, int source, short tag,
                short context, Group group, Request request) {
            this.buf = buf;
            this.offset = offset;
            this.count = count;
            this.type = type;
            this.source = source;
            this.tag = tag;
            this.context = context;
            this.group = group;
            this.request = request;
        }
    }

    /**
     * Sends to one world rank. Messages queued while it is active are sent in order by a worker
     * thread, which never takes this object's monitor (Comm holds it while it waits).
     */
    class Sender implements Runnable {
        private int dest, seq;
        private Vector<Object[]> queue = new Vector<>();
        private boolean active;
        private final Object transport = new Object();

        Sender(int dest) {
            this.dest = dest;
        }

        /** True from the moment a message is queued until the last queued one is sent. */
        boolean isActive() {
            synchronized (queue) {
                return active;
            }
        }

        void queueMessage(Object buf, int offset, int count, Datatype type, short tag,
                short context, Request request) throws MPIException {
            byte[] frame = frame(DATA, tag, context, count, buf, offset, type);
            synchronized (queue) {
                queue.add(new Object[] { frame, request });
                if (!active) {
                    active = true;
                    new Thread(this, "MPIJ sender " + me + "->" + dest).start();
                }
            }
        }

        public void run() {
            while (true) {
                Object[] next;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        active = false;
                        queue.notifyAll();
                        return;
                    }
                    next = queue.remove(0);
                }
                Request request = (Request) next[1];
                try {
                    deliver((byte[]) next[0]);
                    if (request != null)
                        request.setComplete(null);
                } catch (MPIException e) {
                    if (request == null)
                        e.printStackTrace();
                    else
                        request.setError(e);
                }
            }
        }

        void waitUntilInactive() {
            synchronized (queue) {
                while (active)
                    Util.waitOn(queue);
            }
        }

        /** Hands one frame to the transport; frames to dest go out in the order of their seq. */
        void deliver(byte[] frame) throws MPIException {
            synchronized (transport) {
                try {
                    if (dest == me)
                        dispatch(me, frame);
                    else if (isLocal(dest))
                        launcher.sendLocal(frame, id(me, dest, seq++));
                    else
                        launcher.send(frame, getHostname(dest), id(me, dest, seq++));
                } catch (MPIException e) {
                    throw e;
                } catch (Exception e) {
                    throw new MPIException("Cannot send to rank " + dest + ": " + e);
                }
            }
        }
    }
}
