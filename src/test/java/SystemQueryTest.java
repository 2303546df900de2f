/*
 * Compares the processor load that SystemQuery reports with the JDK's system load average, and its
 * session count with the number of lines that who prints.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import org.junit.jupiter.api.Test;

/** SystemQuery through the JavaSystemQuery stand-in, against what the JDK and who read from this machine. */
class SystemQueryTest {

	@Test
	void readsTheLoadAverageAndTheLoginSessions() throws Exception {
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		SystemQuery query = new SystemQuery();
		double before = os.getSystemLoadAverage();
		double load = query.getSystemProcessorLoad();
		double after = os.getSystemLoadAverage();
		// The load average can change between reads, so the value only has to lie between the
		// readings taken just before and just after it.
		assertTrue(load >= Math.min(before, after) && load <= Math.max(before, after), before + " " + load + " " + after);

		Process who = new ProcessBuilder("who").start();
		long sessions = new String(who.getInputStream().readAllBytes()).lines().count();
		assertEquals(0, who.waitFor());
		assertEquals(sessions, query.getSessionCount());
	}
}
