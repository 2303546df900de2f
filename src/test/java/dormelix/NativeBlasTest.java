/*
 * Checks that BlasProvider's default Blas is the one named NativeBlas and that its dgemm gives the
 * same 5×3 product as the Java implementation, from inputs drawn with a fixed seed.
 */
package dormelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** BlasProvider with the nativeblas stand-in on java.library.path. */
class NativeBlasTest {

	@Test
	void providerHandsOutNativeBlasWithJavaBlasResults() {
		Blas blas = BlasProvider.getBlas();
		assertEquals("NativeBlas", blas.getName());
		Random random = new Random(7);
		int m = 5, n = 3, k = 4;
		double[][] a = new double[m][k], b = new double[k][n], c = new double[m][n], expected = new double[m][n];
		for (double[] row : a)
			for (int j = 0; j < k; j++) row[j] = random.nextGaussian();
		for (double[] row : b)
			for (int j = 0; j < n; j++) row[j] = random.nextGaussian();
		// Both outputs start with 9 in column 0, so with beta 0 each implementation must overwrite
		// the old contents the same way; the comparison of the doubles is exact.
		for (int i = 0; i < m; i++)
			c[i][0] = expected[i][0] = 9;
		blas.dgemm('N', 'N', m, n, k, 1.0, a, m, b, k, 0.0, c, m);
		BlasProvider.getBlas(BlasProvider.JAVA_IMPL).dgemm('N', 'N', m, n, k, 1.0, a, m, b, k, 0.0, expected, m);
		for (int i = 0; i < m; i++)
			assertArrayEquals(expected[i], c[i]);
	}
}
