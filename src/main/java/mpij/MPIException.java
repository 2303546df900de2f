package mpij;

/**
 * Thrown by the MPIJ calls when a message, buffer or datatype cannot be handled or the transport
 * fails.
 */
public class MPIException extends Exception {
    public MPIException(String msg) {
        super(msg);
    }
}
