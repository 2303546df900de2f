/*
 * Unchecked exception type for this package, constructible only from code within the package.
 */
package dynamic;

public class DGRuntimeException extends RuntimeException {
  DGRuntimeException () {
    super();
  }

  DGRuntimeException (String s) {
    super(s);
  }

}
