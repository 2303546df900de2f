package mpij;

/**
 * Element type of a message buffer: a one-dimensional array of the Java type, or a two-dimensional
 * one taken row by row. The constants are the only instances, so they are compared with ==.
 */
public class Datatype {
    public static final Datatype
        BYTE = new Datatype(1),
        CHAR = new Datatype(2),
        SHORT = new Datatype(2),
        BOOLEAN = new Datatype(1),
        INT = new Datatype(4),
        LONG = new Datatype(8),
        FLOAT = new Datatype(4),
        DOUBLE = new Datatype(8),
        // a byte[] that already holds converted items (bsend)
        CONVERTED_TO_BYTE = new Datatype(1);

    /** Bytes per item in a message. */
    final int size;

    private Datatype(int size) {
        this.size = size;
    }
}
