/*
 * Checked base exception for the package; CreationException extends it.
 */
package dogma.djm;

public class DJMException extends java.lang.Exception {

    DJMException() { }
    DJMException(String msg) { super(msg); }

}
