package mpij;

/**
 * Constants of MPIJ. Ranks of one host share them, so nothing here belongs to a single rank.
 */
public final class MPIJ {
    public static final Datatype BYTE = Datatype.BYTE, SHORT = Datatype.SHORT;
    /** Wildcards for recv, irecv, probe and iprobe; ANY_TAG matches the user tags 0..32767. */
    public static final int ANY_SOURCE = -1, ANY_TAG = -1;
}
