/*
 * Unchecked base exception for the package, parent of DJMSecurityException.
 */
package dogma.djm;

public class DJMRuntimeException extends java.lang.RuntimeException {
    DJMRuntimeException() { }
    DJMRuntimeException(String msg) { super(msg); }
}
