/*
 * Tests the uptime chart built from a NodeTracker.log of registration events: the step table main
 * prints, the chart UptimeApplet draws from a log fetched over HTTP, a very long time span and an
 * unknown event word. Logs are written with Date.toString, so times come from time(), which uses
 * the default zone, so the parsed times round-trip to the expected milliseconds. The applet test
 * serves its log from a local HttpServer that the applet reaches through the http.proxyHost
 * setting, then checks chosen pixel colours of the painted image.
 */
package dogma.stats;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class UptimeChartTest {

	static long time(int day, int hour, int minute) {
		return LocalDateTime.of(2024, 3, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static UptimeChartGenerator generator(Path dir, String log) throws Exception {
		Path file = dir.resolve("NodeTracker.log");
		Files.writeString(file, log);
		return new UptimeChartGenerator(file.toString());
	}

	@Test
	void mainPrintsStepTable(@TempDir Path dir) throws Exception {
		// main reads the same file again; the generator built here only writes it.
		generator(dir, "Registered n1 Time " + new Date(time(4, 9, 0)) + "\nUN-Registered n1 Time " + new Date(time(4, 12, 30)) + "\n");
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			UptimeChartGenerator.main(new String[] { dir.resolve("NodeTracker.log").toString() });
		} finally {
			System.setOut(old);
		}
		// Each event gives two rows at one time, the old level then the new one (0.0 and 0.9), so
		// the table plots as steps.
		String[] lines = out.toString().split("\n");
		assertEquals("n1\t \t", lines[0]);
		assertEquals(time(4, 9, 0) + "\t0.0\t", lines[1]);
		assertEquals(time(4, 9, 0) + "\t0.9\t", lines[2]);
		assertEquals(time(4, 12, 30) + "\t0.9\t", lines[3]);
		assertEquals(time(4, 12, 30) + "\t0.0\t", lines[4]);
	}

	@Test
	void appletDrawsLogFromItsUrl() throws Exception {
		long now = System.currentTimeMillis(), hour = 3600000;
		byte[] good = ("Registered a Time " + new Date(now - 4 * hour) + "\nUN-Registered a Time " + new Date(now - 2 * hour)
				+ "\nRegistered b Time " + new Date(now - 3 * hour) + "\n").getBytes();
		// first a log that cannot be read
		byte[][] log = { ("Joined a Time " + new Date(now) + "\n").getBytes() };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/logs/NodeTracker.log", ex -> {
			ex.sendResponseHeaders(200, log[0].length);
			ex.getResponseBody().write(log[0]);
			ex.close();
		});
		server.start();
		// The applet's fixed URL reaches this server through the proxy setting.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		UptimeApplet unread = new UptimeApplet(), applet = new UptimeApplet();
		try {
			// The first applet reads the unparsable log; the second, after the swap, reads the
			// good one.
			unread.init();
			log[0] = good;
			applet.init();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
		BufferedImage image = new BufferedImage(1200, 500, BufferedImage.TYPE_INT_RGB);
		// the unread log draws an empty chart
		unread.setSize(1200, 500);
		unread.paint(image.getGraphics());
		// Rows are 235 pixels apart and y = 117 lies within the first; a white pixel there means
		// nothing was drawn.
		assertEquals(Color.white.getRGB(), image.getRGB(600, 117));
		applet.setSize(1200, 500);
		applet.paint(image.getGraphics());
		// The two node rows are not in a fixed order, so b's row is looked up.
		int rowB = applet.chartGenerator.getName(0).equals("b") ? 0 : 1;
		// b has its single entry only, 1 h after the start of the 4 h chart: blue from x = 375 on.
		assertEquals(Color.blue.getRGB(), image.getRGB(1100, rowB * 235 + 117));
		assertEquals(Color.white.getRGB(), image.getRGB(300, rowB * 235 + 117));
		// a was registered 4 h ago, at the chart's start, and left 2 h ago, near x = 650; its row
		// at x = 1000 is gray.
		assertEquals(Color.gray.getRGB(), image.getRGB(1000, (1 - rowB) * 235 + 117));
		// The date labels start where the bars do, after the 100 pixels of node names.
		int dark = 0, darkLeft = 0;
		// Scans the bottom 30 rows of the first 200 columns, where the date labels are drawn.
		for (int x = 0; x < 200; x++)
			for (int y = 470; y < 500; y++)
				if (image.getRGB(x, y) != Color.white.getRGB()) {
					dark++;
					if (x < 100) darkLeft++;
				}
		assertEquals(0, darkLeft);
		assertTrue(dark > 0);
	}

	@Test
	void longSpanEndsAxis(@TempDir Path dir) throws Exception {
		UptimeChartGenerator gen = generator(dir, "Registered n1 Time " + new Date(time(4, 9, 0)) + "\n");
		gen.parse();
		BufferedImage image = new BufferedImage(1200, 500, BufferedImage.TYPE_INT_RGB);
		// 500 days over 18 ticks is a step of more than 2^31 ms.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> gen.generateGraphicOutput(image.getGraphics(),
				time(4, 9, 0), time(4, 9, 0) + 500L * 24 * 3600000, 0, 0, 1200, 500));
	}

	@Test
	void unknownEventIsParseError(@TempDir Path dir) throws Exception {
		UptimeChartGenerator gen = generator(dir, "Joined n1 Time " + new Date(time(4, 9, 0)) + "\n");
		// Only Registered and UN-Registered appear in the accepted logs; Joined must make parse
		// fail.
		assertThrows(ParseException.class, gen::parse);
	}
}
