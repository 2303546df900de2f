/*
 * Pure Java Blas that hands dgemm to Dgemm and also offers a strided daxpy outside the interface.
 */
package dormelix;

/** Pure Java implementation of blas functions. */
public class JavaBlas implements Blas {
  public final void daxpy(int n, double da, double[] dx, int incx, 
    double[] dy, int incy) {
    for (int i = 0; i < n; i++) {
      // Indexing starts at 0: with n=3, incx=2, incy=1 it adds da*dx[0], dx[2], dx[4] into dy[0],
      // dy[1], dy[2].
      dy[i*incy] += da*dx[i*incx];
    }
  }
  public final void dgemm(char transa, char transb, int m, int n, int k,
    double alpha, double[][] a, int lda, double[][] b, int ldb, 
    double beta, double[][] c, int ldc) {
    Dgemm.dgemm(transa, transb, m, n, k, alpha, a, lda, b, ldb, beta, c, ldc);
  }
  public final String getName() {
    return "JavaBlas";
  }
}
