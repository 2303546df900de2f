/*
 * Checked exception, optionally carrying a message; its constructors are package-private.
 */
package dogma.djm.resource;

public class ResolutionException extends Exception {

    ResolutionException() {
        super();
    }
    
    ResolutionException(String s) {
        super(s);
    }
}
