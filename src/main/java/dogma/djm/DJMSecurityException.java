/*
 * Unchecked exception that ConfigManager.requestShutdown declares alongside RemoteException.
 */
package dogma.djm;

public class DJMSecurityException extends DJMRuntimeException {
    DJMSecurityException() { }
    DJMSecurityException(String msg) { super(msg); }
}
