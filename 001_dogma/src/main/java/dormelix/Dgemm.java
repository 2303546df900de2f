package dormelix;

/** BLAS Level 3: dgemm - multiplies two matrices. */
class Dgemm {
  static final void dgemm(char transa, char transb, int m, int n, int k,
    double alpha, double[][] a, double lda, double[][] b, double ldb, 
    double beta, double[][] c, int ldc) {
    for (int i = 0; i < m; i++) {
      double[] ai = a[i];
      double[] ci = c[i];
      for (int j = 0; j < n; j++) {
        double sum = 0.0D;
        // Each c[i][j] is a dot product over k terms, e.g. for k=2: a[i][0]*b[0][j] +
        // a[i][1]*b[1][j].
        for (int r = 0; r < k; r++) {
          double br[] = b[r];
          sum += ai[r] * br[j];
        }
        ci[j] = sum;
      }
    }
  }
}
