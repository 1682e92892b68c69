/*
 * Runs VersionUtil.UpdateSoToLatest against an HTTP server on port 80 and checks both the handler
 * messages and the libcocos2dcpp.so file left in the app's private libs dir. update() records each
 * message as "what arg1/arg2" and pumps the main looper until the last one is not a 2001 progress
 * message; the tests read 2002 as done and 2003 as failed. Either ApiServer or a bare HttpServer
 * from libraryHost answers, and tearDown stops whichever one was started.
 */
package com.JalroNex.DiabloLOL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import gameserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The file the update writes, which the tests measure or expect to be absent.
	 */
	private final File lib = new File(context.getDir("libs", Context.MODE_PRIVATE), "libcocos2dcpp.so");
	private ApiServer server;
	private HttpServer host;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		if (host != null) {
			host.stop(0);
		}
	}

	/** Runs the update and gives what reached the handler, up to its last message. */
	private List<String> update() throws Exception {
		VersionUtil.sContext = context;
		final List<String> got = new ArrayList<String>();
		VersionUtil.UpdateSoToLatest(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what + " " + msg.arg1 + "/" + msg.arg2);
			}
		});
		// At most 500 passes of 10 ms real sleep, about five seconds, while nothing has arrived or
		// the latest message is still 2001.
		for (int i = 0; i < 500 && (got.isEmpty() || got.get(got.size() - 1).startsWith("2001")); i++) {
			Thread.sleep(10);
			// the code reads Robolectric's clock, which moves only here (ahead of the real one)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return got;
	}

	/** The library host answers with that handler instead of the stand-in server. */
	private void libraryHost(HttpHandler handler) throws IOException {
		// Binds port 80 itself, so it cannot run beside ApiServer in the same test.
		host = HttpServer.create(new InetSocketAddress(80), 0);
		host.createContext("/files/libcocos2dcpp.so", handler);
		host.start();
	}

	@Test
	public void libraryUpdateIsStoredInTheLibsDir() throws Exception {
		server = ApiServer.start(80);
		List<String> got = update();
		// Done with arg1 and arg2 both 65536, and the stored file is LIBRARY_SIZE bytes long.
		assertEquals("2002 65536/65536", got.get(got.size() - 1));
		assertEquals(ApiServer.LIBRARY_SIZE, lib.length());
	}

	@Test
	public void slowDownloadWithoutLengthReportsItsProgress() throws Exception {
		libraryHost(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// With length 0, HttpServer sends chunked and with no Content-Length. The three
				// 1000-byte writes, 600 ms apart, leave room for at least one 2001 before the end.
				exchange.sendResponseHeaders(200, 0);
				OutputStream out = exchange.getResponseBody();
				try {
					for (int i = 0; i < 3; i++) {
						Thread.sleep(600);
						out.write(new byte[1000]);
						out.flush();
					}
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				out.close();
			}
		});
		List<String> got = update();
		assertTrue(got.toString(), got.size() >= 3 && got.get(1).startsWith("2001 "));
		// With no known length, the final message gives 3000 received over -1.
		assertEquals("2002 3000/-1", got.get(got.size() - 1));
		assertEquals(3000, lib.length());
	}

	@Test
	public void failedDownloadIsReportedAndLeavesNoLibrary() throws Exception {
		// Array cell so the handler can read the status that the loop below sets.
		final int[] status = { 404 };
		libraryHost(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// a whole error page, or a library cut off after 1000 of its bytes
				exchange.sendResponseHeaders(status[0], status[0] == 404 ? 1000 : 65536);
				exchange.getResponseBody().write(new byte[1000]);
				exchange.close();
			}
		});
		// First a 404 with its full body, then a 200 cut short at 1000 of 65536 bytes; each must
		// end in 2003 0/0 with no library left, after any earlier file is deleted.
		for (int answer : new int[] { 404, 200 }) {
			status[0] = answer;
			lib.delete();
			List<String> got = update();
			assertEquals("2003 0/0", got.get(got.size() - 1));
			assertFalse(lib.exists());
		}
	}

	@Test
	public void digestKeepsLeadingZeros() throws Exception {
		File file = File.createTempFile("lib", ".so");
		FileOutputStream out = new FileOutputStream(file);
		out.write("lib21".getBytes("UTF-8"));
		out.close();
		// The expected digest starts with a zero, so the hex form must keep leading zeros.
		assertEquals("0c96a34934ade5716efe5f35edbeb52f", VersionUtil.getMd5ByFile(file));
	}
}
