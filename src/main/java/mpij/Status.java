package mpij;

/**
 * What a receive or probe found: the sender's rank in the communicator the receive or probe was
 * called on, the tag and the number of items.
 */
public class Status {
    public int source, tag, count;
    /** The message found; a probe that finds nothing sets it to null. */
    Object msg;
}
