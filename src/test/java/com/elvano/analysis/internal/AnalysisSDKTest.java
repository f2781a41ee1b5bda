/*
 * Robolectric tests that drive the analysis SDK's public calls against the stub HTTP server from
 * StubServerRule, then check what arrives there or what is stored locally. The tests cover event
 * reporting, custom-data lines with and without consent (setHttpReport), the timer report's pause,
 * resume and stop with failed uploads kept, and HTTP DNS resolution. The SDK is a shared singleton
 * that each test initialises again. Some tests point the server address elsewhere through the
 * "elvano.server" system property.
 */
package com.elvano.analysis.internal;

import static com.elvano.testing.StubServerRule.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.testing.StubServerRule;
import com.sun.net.httpserver.HttpServer;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalysisSDKTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	private final Context context = RuntimeEnvironment.getApplication();
	private final AnalysisSDK sdk = AnalysisSDK.getInstance();

	@Test
	public void reportEventReachesTheServerInBothForms() throws Exception {
		sdk.init(context);
		sdk.setLogEnabled(true);
		// Each overload returns true when it accepts the event; the three-argument form also takes
		// a null third value.
		assertTrue(sdk.reportEvent("evt_short", "label_a", null));
		assertTrue(sdk.reportEvent("evt_long", "label_b", "desc", "stack", "ext"));
		// Blocks until the received text contains evt_long; evt_short, reported first, is expected
		// in that same text.
		String received = server.awaitReceived("evt_long");
		assertTrue(received.contains("\"eventId\":\"evt_short\""));
		assertTrue(received.contains("\"stack\":\"stack\""));
		// An empty event id or an empty label is refused with false in either overload.
		assertFalse(sdk.reportEvent("", "label", "ext"));
		assertFalse(sdk.reportEvent("id", "", "desc", "stack", "ext"));
	}

	/**
	 * The extra field of the event with this id, split at "|".
	 */
	private static String[] customLine(String received, String eventId) throws Exception {
		// Each received line is parsed as a JSON array of events and the first event with a
		// matching id wins; the split limit -1 keeps trailing empty fields, so blanked positions
		// still exist as empty strings.
		for (String line : received.split("\n")) {
			JSONArray events = new JSONArray(line);
			for (int i = 0; i < events.length(); i++) {
				if (eventId.equals(events.getJSONObject(i).getString("eventId"))) {
					return events.getJSONObject(i).getString("extra").split("\\|", -1);
				}
			}
		}
		// Reached only when no line held the id, which fails the test.
		throw new AssertionError(eventId + " not received");
	}

	@Test
	public void reportCustomDataSendsItsLineAndBlanksDeviceFieldsWithoutConsent() throws Exception {
		sdk.init(context);
		sdk.setHttpReport(true);
		Map<String, String> extra = new HashMap<>();
		extra.put("game_id", "1001");
		extra.put("eventname", "login");
		extra.put("role_id", "r9");
		sdk.reportCustomData(context, "custom_consent", "custom", null, null, extra);
		String[] line = customLine(server.awaitReceived("custom_consent"), "custom_consent");
		// Field 0 is built from "plat", game_id and eventname, then a tab and eventname again:
		// game_id 1001 and eventname login give plat_1001_login\tlogin. Field 5 carries the device
		// id and field 37 the role_id.
		assertEquals("plat_1001_login\tlogin", line[0]);
		assertEquals(Tools.getDeviceId(context), line[5]);
		assertEquals("r9", line[37]);

		sdk.setHttpReport(false);
		// With no extra map, no game_id or no eventname the call sends nothing; the check for
		// "refused_" after custom_blank arrives covers all three.
		sdk.reportCustomData(context, "refused_no_extra", "custom", null, null, null);
		Map<String, String> noGame = new HashMap<>(extra);
		noGame.remove("game_id");
		sdk.reportCustomData(context, "refused_no_game", "custom", null, null, noGame);
		Map<String, String> noName = new HashMap<>(extra);
		noName.remove("eventname");
		sdk.reportCustomData(context, "refused_no_name", "custom", null, null, noName);
		sdk.reportCustomData(context, "custom_blank", "custom", null, null, extra);
		String received = server.awaitReceived("custom_blank");
		assertFalse(received.contains("refused_"));
		line = customLine(received, "custom_blank");
		// With consent off, fields 5 and 6 are sent empty.
		assertEquals("", line[5]);
		assertEquals("", line[6]);
	}

	/**
	 * Counts the locally stored events with this id in the map that DataHandler.load(10000)
	 * returns.
	 */
	private static int stored(String eventId) {
		int count = 0;
		for (InternalInfo info : DataHandler.getInstance().load(10000).values()) {
			count += eventId.equals(info.getEventId()) ? 1 : 0;
		}
		return count;
	}

	private static int awaitStored(String eventId, int more) throws InterruptedException {
		// Polls every 50 ms, at most 100 times (about 5 s), until the count exceeds more; it
		// returns the count either way, so the caller's assertion decides.
		for (int i = 0; i < 100 && stored(eventId) <= more; i++) {
			Thread.sleep(50);
		}
		return stored(eventId);
	}

	@Test
	public void timerTicksPauseResumeStopAndFailedUploadsAreKept() throws Exception {
		// Nothing listens on loopback port 1, so each tick's upload fails and its event stays
		// stored, which is what stored counts.
		System.setProperty("elvano.server", "http://127.0.0.1:1");
		sdk.init(context);
		// Set after init so ticks come every 100 ms; waiting for more than 1 stored event shows at
		// least two ticks.
		ReportHandler.timerIntervalMs = 100;
		sdk.startTimerReport("online_time");
		assertTrue(awaitStored("online_time", 1) >= 2);
		sdk.pauseTimerReport();
		// 150 ms lets a tick already under way finish before the baseline is taken; the following
		// 500 ms spans five intervals with no new record allowed.
		Thread.sleep(150);
		int paused = stored("online_time");
		Thread.sleep(500);
		assertEquals(paused, stored("online_time"));
		sdk.resumeTimerReport();
		assertTrue(awaitStored("online_time", paused) > paused);
		sdk.stopTimerReport();
		Thread.sleep(150);
		int stopped = stored("online_time");
		Thread.sleep(500);
		assertEquals(stopped, stored("online_time"));

		// Once the address points at the stub server, the online_time events kept from the failed
		// uploads are expected to arrive.
		System.setProperty("elvano.server", server.server.url());
		server.awaitReceived("online_time");
	}

	/**
	 * Expected answer for the foreign path: the JVM resolver's addresses of one family, in its
	 * order, as strings.
	 */
	private static JSONArray addresses(String host, Class<? extends InetAddress> family) throws Exception {
		JSONArray expected = new JSONArray();
		for (InetAddress address : InetAddress.getAllByName(host)) {
			if (family.isInstance(address)) {
				expected.put(address.getHostAddress());
			}
		}
		return expected;
	}

	@Test
	public void httpDnsResolvesForeignAThenAaaaAndDomestic() throws Exception {
		BlockingQueue<String> results = new LinkedBlockingQueue<>();
		// The foreign path (init with true) must list the same IPv4 and IPv6 addresses as the
		// JVM's own lookup of localhost.
		sdk.init(context, true);
		sdk.getHttpDNS("localhost", results::add);
		JSONObject foreign = new JSONObject(next(results));
		assertEquals("localhost", foreign.getString("host"));
		assertEquals(addresses("localhost", Inet4Address.class).toString(), foreign.getJSONArray("ipv4").toString());
		assertEquals(addresses("localhost", Inet6Address.class).toString(), foreign.getJSONArray("ipv6").toString());

		sdk.init(context, false, false);
		sdk.getHttpDNS("localhost", results::add);
		JSONObject domestic = new JSONObject(next(results));
		assertEquals("[\"127.0.0.1\"]", domestic.getJSONArray("ipv4").toString());
		assertEquals("[]", domestic.getJSONArray("ipv6").toString());
	}

	@Test
	public void httpDnsAnswersWhenAResponseIsNotJson() throws Exception {
		// A one-element array so the handler lambda reads a value the test changes later.
		final String[] answerToA = {"<html>busy</html>"};
		HttpServer dns = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		dns.createContext("/resolve", exchange -> {
			// Queries ending in type=A get the current A answer; every other query always gets the
			// non-JSON page.
			boolean typeA = exchange.getRequestURI().getQuery().endsWith("type=A");
			byte[] body = (typeA ? answerToA[0] : "<html>busy</html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		dns.start();
		try {
			System.setProperty("elvano.server", "http://127.0.0.1:" + dns.getAddress().getPort());
			BlockingQueue<String> results = new LinkedBlockingQueue<>();
			sdk.init(context, true);
			sdk.getHttpDNS("localhost", results::add);
			// Non-JSON answers for both types still produce a callback, with empty address lists.
			assertEquals("[]", new JSONObject(next(results)).getJSONArray("ipv4").toString());

			// A DNS JSON answer with one record of type 1 (A) carrying 127.0.0.1.
			answerToA[0] = "{\"Status\":0,\"Answer\":[{\"type\":1,\"TTL\":300,\"data\":\"127.0.0.1\"}]}";
			sdk.getHttpDNS("localhost", results::add);
			JSONObject answer = new JSONObject(next(results));
			assertEquals("[\"127.0.0.1\"]", answer.getJSONArray("ipv4").toString());
			assertEquals("[]", answer.getJSONArray("ipv6").toString());
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			dns.stop(0);
		}
	}
}
