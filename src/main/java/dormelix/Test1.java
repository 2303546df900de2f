/*
 * Command-line benchmark that fills m×k and k×n matrices, times one multiply with the default Blas
 * and prints seconds and megaflops.
 */
package dormelix;

public class Test1 {
  public static void main(String[] args) {
    if (args.length != 3) {
      System.out.println("Usage: Test1 <m> <n> <k>");
      return;
    }
    // A non-integer argument throws NumberFormatException.
    int m = new Integer(args[0]).intValue();
    int n = new Integer(args[1]).intValue();
    int k = new Integer(args[2]).intValue();
    double[][] a = new double[m][k];
    double[][] b = new double[k][n];
    double[][] c = new double[m][n];
    // With a[i][j]=i and b[i][j]=j each result is k*i*j; for k=4, c[2][3]=24.
    for (int i = 0; i < m; i++) 
      for (int j = 0; j < k; j++) 
        a[i][j] = (double)i;
    for (int i = 0; i < k; i++) 
      for (int j = 0; j < n; j++) 
        b[i][j] = (double)j;
    Blas blas = BlasProvider.getBlas();
    System.out.println("BLAS name: " + blas.getName());
    long beg = System.currentTimeMillis();
    // Beta is 0, so the starting contents of c are not read.
    blas.dgemm('N', 'N', m, n, k, 1.0, a, m, b, k, 0.0, c, m);
    long end = System.currentTimeMillis();
    // A run under one millisecond gives 0 seconds, so megaflops prints Infinity, or NaN when m*n*k
    // is 0; 2*m*n*k counts one multiply and one add per term.
    double seconds = ((double)end - (double)beg) / 1000.0;
    System.out.println("elapsed " + seconds +
                       " megaflops " + (2.0 * m * n * k / (seconds * 1.0e6)) );
    if (verbose) display(c);
  }
  private static void display(double[][] a) {
    int m = a.length;
    int n = a[0].length;
    System.out.println("..............");
    for (int i = 0; i < m; i++) {
      for (int j = 0; j < n; j++) {
        System.out.print(a[i][j] + "\t");
      }
      System.out.println();
    }
  }
  private static final boolean verbose = false;
}
