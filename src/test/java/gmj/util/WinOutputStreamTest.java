/*
 * Writes text through WinOutputStream and checks its window rows: "\r\n" ends a row like "\n", and
 * once the rows are full the oldest scroll off the top.
 */
package gmj.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WinOutputStreamTest {

	@Test
	void windowRowsFollowLineEndsAndScroll() throws Exception {
		WinOutputStream out = new WinOutputStream("output");
		try {
			out.write("ab\r\ncd".getBytes());
			assertEquals("ab", out.textOutputWin.row[0].toString());
			assertEquals("cd", out.textOutputWin.row[1].toString());
			out.write("\n".getBytes());
			for (int i = 2; i <= 30; i++)
				out.write((i + "\n").getBytes());
			// 31 lines in 30 rows: the first two scrolled off, the cursor's row is empty.
			assertEquals("2", out.textOutputWin.row[0].toString());
			assertEquals("30", out.textOutputWin.row[28].toString());
			assertEquals("", out.textOutputWin.row[29].toString());
		} finally {
			// The window is disposed in finally so that a failed assertion does not leave its
			// frame open.
			out.frame.dispose();
		}
	}
}
