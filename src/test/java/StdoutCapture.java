import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.Predicate;

/**
 * Runs a tool with System.out captured, and waits up to 5 s for output that its own threads print.
 * Only the calling thread and the threads it starts are captured; servers left running by earlier
 * tests print on as before.
 */
class StdoutCapture {
	interface Body {
		void run() throws Exception;
	}

	static final InheritableThreadLocal<Boolean> capturing = new InheritableThreadLocal<>();

	static String of(Body body, Predicate<String> until) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new OutputStream() {
			OutputStream target() {
				return Boolean.TRUE.equals(capturing.get()) ? out : old;
			}

			public void write(int b) throws IOException {
				target().write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				target().write(b, off, len);
			}

			public void flush() {
				old.flush();
			}
		}, true));
		capturing.set(true);
		try {
			body.run();
			for (int i = 0; i < 100 && !until.test(out.toString()); i++)
				Thread.sleep(50);
			return out.toString();
		} finally {
			capturing.remove();
			System.setOut(old);
		}
	}

	static String of(Body body) throws Exception {
		return of(body, s -> true);
	}
}
