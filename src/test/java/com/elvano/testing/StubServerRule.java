package com.elvano.testing;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/**
 * Starts the stand-in server on a free port of this machine and points elvano.server at it.
 */
public class StubServerRule extends ExternalResource {

	public static final String APP_KEY = "test-app-key";

	public StubServer server;

	@Override
	protected void before() throws Throwable {
		server = StubServer.start(0, APP_KEY, Paths.get("stubs/server/servers.csv"));
		System.setProperty("elvano.server", server.url());
	}

	@Override
	protected void after() {
		System.clearProperty("elvano.server");
		server.stop();
	}

	/**
	 * What the report endpoint has received so far.
	 */
	public String received() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/analysis/report").openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * What the report endpoint has received, once it holds text; fails after 20 s.
	 */
	public String awaitReceived(String text) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			String received = received();
			if (received.contains(text)) {
				return received;
			}
		}
		throw new AssertionError("never received: " + text);
	}

	/**
	 * The next value a callback put in queue; fails after 20 s.
	 */
	public static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
		T value = queue.poll(20, TimeUnit.SECONDS);
		if (value == null) {
			throw new AssertionError("no callback");
		}
		return value;
	}
}
