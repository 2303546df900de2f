/*
 * Picks a Blas implementation. A static initializer tries once to load the native library; getBlas
 * returns the native version if that worked and the pure Java one otherwise.
 */
package dormelix;

public class BlasProvider {
  public static Blas getBlas() {
    if (nblas != null) return nblas;
    return jblas;
  }
  public static Blas getBlas(String impl) {
    // Only the exact JAVA_IMPL string forces Java; any other string falls back to the default, and
    // null throws NullPointerException.
    if (impl.equals(JAVA_IMPL)) return jblas;
    return getBlas();
  }
  private static final Blas jblas = new JavaBlas();
  private static Blas nblas = null;
  public static final String JAVA_IMPL = "JAVA_IMPL";
  static {
    try {        
      System.out.println("about to load native blas library");
      System.loadLibrary("nativeblas");
      nblas = new NativeBlas();
      System.out.println("native blas library loaded");
    } catch (UnsatisfiedLinkError ule) {
      nblas = null;
      ule.printStackTrace();
      System.out.println("unable to load native blas library");
      System.out.println("using Java blas library");
    }
  }
  private static final boolean debug = true;
}
