package dormelix;

/** BLAS Level 3: dgemm - multiplies two matrices. */
class Dgemm {
  static final void dgemm(char transa, char transb, int m, int n, int k,
    double alpha, double[][] a, double lda, double[][] b, double ldb, 
    double beta, double[][] c, int ldc) {
    // c = alpha*op(a)*op(b) + beta*c, where op transposes for 'T' or 'C' and leaves 'N' as it
    // is; with beta 0, c is not read.
    boolean ta = "TtCc".indexOf(transa) >= 0, tb = "TtCc".indexOf(transb) >= 0;
    for (int i = 0; i < m; i++) {
      double[] ci = c[i];
      for (int j = 0; j < n; j++) {
        double sum = 0.0D;
        // Each c[i][j] is a dot product over k terms, e.g. for k=2 and 'N': a[i][0]*b[0][j] +
        // a[i][1]*b[1][j].
        for (int r = 0; r < k; r++) {
          sum += (ta ? a[r][i] : a[i][r]) * (tb ? b[j][r] : b[r][j]);
        }
        ci[j] = alpha * sum + (beta == 0.0D ? 0.0D : beta * ci[j]);
      }
    }
  }
}
