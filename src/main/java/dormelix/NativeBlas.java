/*
 * Blas whose dgemm runs in the native library that BlasProvider loads before constructing it.
 */
package dormelix;

public class NativeBlas implements Blas {
  public final native void dgemm(char transa, char transb, int m, int n, int k,
    double alpha, double[][] a, int lda,
    double[][] b, int ldb, double beta, double[][] c, int ldc);
  public final String getName() {
    return "NativeBlas";
  }
}
