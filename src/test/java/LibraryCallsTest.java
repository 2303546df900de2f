/*
 * Calls library classes directly with small inputs and checks each result. The classes are the
 * dogma Request wait and completion, JConvert round trips in one and two dimensions, SimpleWork
 * splitting, VariableInputStream substitution, VectorListModel notification, and the gmj text
 * output with its static silent switch.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

import dogma.comm.JConvert;
import dogma.djm.dynamic.SimpleWork;
import dogma.djm.util.VariableInputStream;
import dogma.djm.util.VectorListModel;
import dogma.util.Request;
import gmj.util.TextOutputStream;

/** The library calls that nothing in the program calls (J20). */
class LibraryCallsTest {

	@Test
	void requestWaitForWakesOnSetComplete() throws Exception {
		Request request = new Request();
		// The waiter blocks in waitFor on its own thread. It is a daemon so that, if it never
		// wakes, it does not keep the JVM alive after the bounded join.
		Thread waiter = new Thread(request::waitFor);
		waiter.setDaemon(true);
		waiter.start();
		Thread.sleep(100);
		request.setComplete();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
		assertTrue(request.isComplete());
	}

	@Test
	void jconvertRoundTripsBigEndian() {
		double[] doubles = { 1.5, -0.0, Double.MAX_VALUE, Math.PI };
		byte[] bytes = new byte[40];
		JConvert.convertDoubleToByte2(doubles, bytes, 0, 8, 4);
		// ByteBuffer writes big-endian by default, so the expected bytes are the four doubles at
		// bytes 8 to 39. Bytes 0 to 7 stay zero.
		ByteBuffer expected = ByteBuffer.allocate(40).position(8);
		for (double d : doubles)
			expected.putDouble(d);
		assertArrayEquals(expected.array(), bytes);
		double[] back = new double[5];
		// Here the byte count is 32 and the reads start at byte 8 into item 1, so back[0] stays 0.
		// assertArrayEquals compares doubles by their bits, so -0.0 must keep its sign.
		JConvert.convertByteToDouble2(bytes, back, 8, 1, 32);
		assertArrayEquals(new double[] { 0, 1.5, -0.0, Double.MAX_VALUE, Math.PI }, back);
		// 2-D: five ints from [0][1] on wrap to the next row.
		int[][] ints = { { 0, 1, -2 }, { 70000, 4, 5 } }, ints2 = new int[2][3];
		byte[] intBytes = new byte[20];
		// The five items from row 0, column 1 are 1, -2, 70000, 4 and 5. 70000 is the third of
		// them, so its bytes start at byte 8.
		JConvert.convertInt2DToByte2(ints, intBytes, 0, 1, 0, 5);
		assertEquals(70000, ByteBuffer.wrap(intBytes).getInt(8));
		// This read starts at row 0, column 1, so ints2[0][0] stays 0. That equals ints[0][0],
		// which lets the whole arrays match.
		JConvert.convertByteToInt2D2(intBytes, ints2, 0, 0, 1, 20);
		assertArrayEquals(ints, ints2);
	}

	@Test
	void simpleWorkSplitsAndHandsOutIndexes() {
		SimpleWork work = new SimpleWork(0, 9);
		SimpleWork top = work.split(0.3);
		// If end is inclusive, 0..9 holds ten indexes, and 7..9 is three of them, 0.3 of ten. The
		// original range keeps 0..6.
		assertEquals(7, top.begin);
		assertEquals(9, top.end);
		for (int i = 0; i <= 6; i++)
			assertEquals(i, work.getWork());
		assertEquals(-1, work.getWork());
		assertNull(work.split(0.5));
	}

	static String substitute(String text) throws Exception {
		VariableInputStream in = new VariableInputStream(new ByteArrayInputStream(text.getBytes()));
		in.addVariable("NAME", "World");
		in.addVariable("EMPTY", "");
		return new String(in.readAllBytes());
	}

	@Test
	void variableInputStreamSubstitutesKnownNamesOnly() throws Exception {
		assertEquals("Hello World!", substitute("Hello %NAME%!"));
		assertEquals("ab", substitute("a%EMPTY%b"));
		// other text between percent signs, and after a last one, is passed on unchanged
		assertEquals("a%UNKNOWN%b", substitute("a%UNKNOWN%b"));
		assertEquals("World, 100%", substitute("%NAME%, 100%"));
		assertEquals("50% off", substitute("50% off"));
	}

	@Test
	void vectorListModelNotifiesEveryListener() {
		VectorListModel model = new VectorListModel();
		AtomicInteger calls = new AtomicInteger();
		ListDataListener counter = new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {}
			public void intervalRemoved(ListDataEvent e) {}
			public void contentsChanged(ListDataEvent e) { calls.incrementAndGet(); }
		};
		model.addListDataListener(counter);
		model.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {}
			public void intervalRemoved(ListDataEvent e) {}
			// This listener removes itself during the first notification. The counter must still
			// receive that event and both later ones, three contentsChanged calls in all, for two
			// additions and one removal.
			public void contentsChanged(ListDataEvent e) { model.removeListDataListener(this); }
		});
		model.addElement("a");
		model.addElement("b");
		model.removeElementAt(0);
		assertEquals(3, calls.get());
		assertEquals("b", model.getElementAt(0));
	}

	@Test
	void gmjTextOutput() throws Exception {
		assertEquals("going...Done\n", StdoutCapture.of(() -> new gmj.util.Test().run()));
		assertEquals("hi\n", StdoutCapture.of(() -> new TextOutputStream().write("hi\n".getBytes())));
		// silent is static, so the finally block restores it for the other tests that print
		// through TextOutputStream.
		TextOutputStream.silent = true;
		try {
			assertEquals("", StdoutCapture.of(() -> new TextOutputStream().write("hi\n".getBytes())));
		} finally {
			TextOutputStream.silent = false;
		}
	}
}
