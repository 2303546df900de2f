/*
 * Runs the command-line tools through their main methods with stdout captured, and checks their
 * printed output. It also calls the matrix routines directly with small matrices whose results are
 * worked out by hand.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import dogma.djm.DJMApplet;
import dogma.djm.resource.CommandRunner;
import dogma.djm.resource.Requirement;
import dogma.djm.resource.ResourceRuntimeException;
import dogma.djm.util.CPUDetect;
import dormelix.Blas;
import dormelix.BlasProvider;
import dormelix.JavaBlas;
import dormelix.Test1;
import gmj.util.mem;

/** The tools with a main (J17-J19), run as the README runs them. */
class ToolsTest {

	static int count(String text, String part) {
		// The limit -1 keeps trailing empty strings, so an occurrence at the very end still
		// counts. Splitting "aXbX" on X gives three pieces, so the count is 2. quote makes part
		// match literally.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	/** The output and error sinks print to one stdout at once, so the other's end line may fall inside a line. */
	static String withoutEnds(String out) {
		// Removing the marker together with its newlines rejoins a split line. "ou\nEnd of
		// Stream\nt\n" becomes "out\n".
		return out.replace("\nEnd of Stream\n", "");
	}

	@Test
	void commandRunnerEchoesOutputAndErrors() throws Exception {
		// The sleeps keep the stdout and stderr writes apart. Capture waits until both sinks have
		// printed their end line.
		String out = StdoutCapture.of(() -> CommandRunner.main(new String[] { "sh", "-c", "echo out; sleep 0.3; echo err >&2; sleep 0.3" }),
				s -> count(s, "End of Stream") >= 2);
		assertTrue(withoutEnds(out).contains("out\n"));
		assertTrue(withoutEnds(out).contains("err\n"));
		assertTrue(count(out, "End of Stream") >= 2);
	}

	@Test
	void commandVariablesAreReplacedOnceEvenWhenTheValueHoldsTheName() throws Exception {
		CommandRunner runner = new CommandRunner();
		runner.addVariable("NODE", "NODE_2");
		// The value NODE_2 holds the name NODE, so replacing until no name is left could never
		// end. The preemptive timeout turns such a loop into a failure instead of a hang, and the
		// expected text shows one pass per name.
		String out = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> StdoutCapture.of(
				() -> runner.execCommand(new Vector<>(List.of("echo", "NODE and NODE"))), s -> count(s, "End of Stream") >= 2));
		assertTrue(withoutEnds(out).contains("NODE_2 and NODE_2\n"), out);
	}

	static String requirement(String... args) throws Exception {
		return StdoutCapture.of(() -> Requirement.main(args));
	}

	@Test
	void requirementMetAndUnmet() throws Exception {
		// The printed resource value comes before the verdict: 1024 > 512 is true, and 1024 >=
		// 2048 is false.
		assertTrue(requirement("mem", ">", "512", "mem", "1024").endsWith("1024\ntrue\n"));
		assertTrue(requirement("mem", ">=", "2048", "mem", "1024").endsWith("false\n"));
		assertTrue(requirement("os", "=", "Linux", "os", "Linux").endsWith("true\n"));
	}

	@Test
	void requirementRejectsBadOperatorsAndTypes() {
		assertThrows(ResourceRuntimeException.class, () -> requirement("mem", "=>", "512", "mem", "1024"));
		assertThrows(ResourceRuntimeException.class, () -> requirement("os", ">", "Linux", "os", "Linux"));
		assertThrows(ResourceRuntimeException.class, () -> requirement("mem", "=", "512", "mem", "lots"));
		assertThrows(ResourceRuntimeException.class, () -> requirement("mem", "=", "512", "disk", "512"));
	}

	@Test
	void cpuDetectPrintsCount() throws Exception {
		Matcher m = Pattern.compile("in detect\n(\\d+)\n").matcher(StdoutCapture.of(() -> CPUDetect.main(new String[0])));
		assertTrue(m.matches());
		assertTrue(Integer.parseInt(m.group(1)) >= 1);
	}

	@Test
	void memAndSecurityManagerReports() throws Exception {
		assertTrue(StdoutCapture.of(() -> mem.main(new String[0])).matches("Total memory: \\d+\nFree memory: \\d+\n"));
		assertEquals("null\n", StdoutCapture.of(() -> DJMApplet.main(new String[0])));
		assertFalse(DJMApplet.runningAsApplet());
	}

	@Test
	void procTestEchoesBytesAndStopsAtEnd() throws Exception {
		String out = StdoutCapture.of(() -> ProcTest.main(new String[] { "echo AB", "1000" }), s -> s.contains("out of run()"));
		// The main thread's "delaying..." may fall among the reader thread's bytes.
		assertTrue(out.replace("delaying...\n", "").contains("656610-1done running\nout of run()\n"));
		// -1 appears only once, so the reader stops at the first end of stream instead of printing
		// it again.
		assertEquals(1, count(out, "-1"));
		assertTrue(out.endsWith("destroying...\ndone\n"));
	}

	@Test
	void test1MultipliesThroughBlasProvider() throws Exception {
		String out = StdoutCapture.of(() -> Test1.main(new String[] { "40", "30", "20" }));
		assertTrue(out.matches("(?s).*BLAS name: (Java|Native)Blas\nelapsed [0-9.]+ megaflops \\S+\n"));
		// Test1's matrices: row i of a holds i, column j of b holds j, so c[i][j] = i*j*k.
		double[][] a = { { 1, 1, 1 }, { 2, 2, 2 } }, b = { { 0, 1 }, { 0, 1 }, { 0, 1 } }, c = new double[2][2];
		Blas blas = BlasProvider.getBlas();
		// Each c[i][j] is the sum over three terms of a's row value times j. That gives 0 in
		// column 0, 1*1*3 = 3 in row 0 and 2*1*3 = 6 in row 1.
		blas.dgemm('N', 'N', 2, 2, 3, 1.0, a, 2, b, 3, 0.0, c, 2);
		assertArrayEquals(new double[] { 0, 3 }, c[0]);
		assertArrayEquals(new double[] { 0, 6 }, c[1]);
		// c = alpha*op(a)*op(b) + beta*c: the same a and b stored transposed, alpha 2, beta 1
		double[][] at = { { 1, 2 }, { 1, 2 }, { 1, 2 } }, bt = { { 0, 0, 0 }, { 1, 1, 1 } };
		c = new double[][] { { 1, 1 }, { 1, 1 } };
		// With alpha 2 and beta 1, column 1 becomes 2*3+1 = 7 and 2*6+1 = 13, and column 0 stays
		// 0+1 = 1.
		new JavaBlas().dgemm('T', 'T', 2, 2, 3, 2.0, at, 3, bt, 2, 1.0, c, 2);
		assertArrayEquals(new double[] { 1, 7 }, c[0]);
		assertArrayEquals(new double[] { 1, 13 }, c[1]);
	}

	@Test
	void daxpyAddsScaledVector() {
		double[] y = { 10, 20, 30 };
		new JavaBlas().daxpy(3, 2, new double[] { 1, 2, 3 }, 1, y, 1);
		assertArrayEquals(new double[] { 12, 24, 36 }, y);
		// Stride 2 touches only y[0] and y[2], so y[0] = 12-1 and y[2] = 36-2. x[1] and y[1] are
		// skipped.
		new JavaBlas().daxpy(2, -1, new double[] { 1, 9, 2 }, 2, y, 2);
		assertArrayEquals(new double[] { 11, 24, 34 }, y);
	}
}
