package mpij.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/** FastSocket and FastServerSocket through the FastSocket stand-in, which the caller loads. */
class FastSocketTest {

	@Test
	void bytesAndIntsMakeARoundTrip() throws Exception {
		System.loadLibrary("FastSocket");
		FastServerSocket server = new FastServerSocket(0);
		int port = server.getPort();
		assertTrue(port > 0);
		// the peer takes the ints as bytes, which shows their order on the wire, and sends all back
		CompletableFuture<byte[]> wire = CompletableFuture.supplyAsync(() -> {
			FastSocket peer = new FastSocket(server.accept());
			byte[] bytes = new byte[11];
			peer.receiveByte(bytes, 11, 0);
			peer.sendByte(bytes, 11, 0);
			peer.close();
			return bytes;
		});
		FastSocket client = new FastSocket("localhost", port);
		client.sendByte(new byte[] {1, -2, 3}, 3, 1);
		client.sendInt(new int[] {-2, 0x01020304}, 2, 1);
		byte[] bytes = new byte[3];
		int[] ints = new int[2];
		client.receiveByte(bytes, 3, 1);
		client.receiveInt(ints, 2, 1);
		assertArrayEquals(new byte[] {1, -2, 3, -1, -1, -1, -2, 1, 2, 3, 4}, wire.get());
		assertArrayEquals(new byte[] {1, -2, 3}, bytes);
		assertArrayEquals(new int[] {-2, 0x01020304}, ints);
		assertThrows(IOException.class, () -> client.receiveByte(bytes, 1, 1));
		client.close();
		server.close();
	}
}
