import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Predicate;

/**
 * Runs a tool with System.out captured, and waits up to 5 s for output that its own threads print.
 */
class StdoutCapture {
	interface Body {
		void run() throws Exception;
	}

	static String of(Body body, Predicate<String> until) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			body.run();
			for (int i = 0; i < 100 && !until.test(out.toString()); i++)
				Thread.sleep(50);
			return out.toString();
		} finally {
			System.setOut(old);
		}
	}

	static String of(Body body) throws Exception {
		return of(body, s -> true);
	}
}
