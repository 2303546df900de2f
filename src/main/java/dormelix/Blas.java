/*
 * Common interface for a matrix multiply and an implementation name.
 */
package dormelix;

public interface Blas {
  void dgemm(char transa, char transb, int m, int n, int k, double alpha,
             double[][] a,  int lda, double[][] b, int ldb, double beta,
             double[][] c, int ldc);
  String getName();
}
