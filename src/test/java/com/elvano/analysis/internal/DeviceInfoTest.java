/*
 * Robolectric tests of the device-info JSON and the network probe, both gated on the consent flag
 * that setHttpReport sets. Without consent getDeviceInfo holds only idfv and getDeviceInfo2 a
 * fixed twelve keys; with consent the full set appears and the tags change. The probe tests check
 * that a refused call never answers and what a probe reports. They also check that a
 * getNewNetWorkConfig passing interval "10" right after a probe stays unanswered while one passing
 * "" is answered.
 */
package com.elvano.analysis.internal;

import static com.elvano.testing.StubServerRule.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.testing.StubServerRule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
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
public class DeviceInfoTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	private final Context context = RuntimeEnvironment.getApplication();
	private final AnalysisSDK sdk = AnalysisSDK.getInstance();

	private static Set<String> keys(JSONObject json) {
		Set<String> keys = new HashSet<>();
		for (Iterator<String> it = json.keys(); it.hasNext(); ) {
			keys.add(it.next());
		}
		return keys;
	}

	@Test
	public void deviceJsonHoldsOnlyConsentFreeKeysWithoutConsent() throws Exception {
		sdk.init(context);
		sdk.setHttpReport(false);
		JSONObject json = new JSONObject(sdk.getDeviceInfo(context));
		// idfv is the only key given out before consent, and it keeps its value once consent is
		// given.
		assertEquals(Set.of("idfv"), keys(json));
		JSONObject json2 = new JSONObject(sdk.getDeviceInfo2(context));
		assertEquals(json.getString("idfv"), json2.getString("idfv"));
		assertEquals(new HashSet<>(Arrays.asList("idfv", "timestamp", "country", "city", "language_device", "game_version",
				"language_sys", "client_ip", "ad_id", "ad_agent", "ad_source", "tag")), keys(json2));
		// Without consent the network info is still produced, tagged collect_sdk_network_info.
		assertEquals("collect_sdk_network_info", new JSONObject(sdk.getDeviceInfoForNetwork(context)).getString("tag"));

		sdk.setHttpReport(true);
		// A sticky battery broadcast with level 25 out of scale 50; after the main looper idles,
		// battery_remain reads 50, the percentage 25/50.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 25).putExtra(BatteryManager.EXTRA_SCALE, 50));
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject full = new JSONObject(sdk.getDeviceInfo(context));
		// At least 22 keys once consent is on.
		assertTrue(full.length() >= 22);
		assertEquals(json.getString("idfv"), full.getString("idfv"));
		assertEquals(context.getPackageName(), full.getString("package_name"));
		assertEquals("1.0.0", full.getString("version"));
		assertEquals(Build.MODEL, full.getString("model"));
		assertEquals("50", full.getString("battery_remain"));
		// device_id is three non-empty parts joined by underscores.
		assertTrue(full.getString("device_id").matches("[^_]+_[^_]+_[^_]+"));
		assertEquals("collect_sdk_behavior_data", new JSONObject(sdk.getDeviceInfo2(context)).getString("tag"));
	}

	@Test
	public void networkProbeReportsWithConsentAndItsIntervalHoldsASecondCall() throws Exception {
		sdk.init(context);
		BlockingQueue<String[]> refused = new LinkedBlockingQueue<>();
		sdk.setHttpReport(false);
		// Made without consent; the end of the test checks that this callback never fired, after
		// the later calls have had time to answer.
		sdk.getNetWorkConfig(context, "127.0.0.1", "", (a, b, c, d, e) -> refused.add(new String[]{a}));

		sdk.setHttpReport(true);
		BlockingQueue<String[]> probes = new LinkedBlockingQueue<>();
		sdk.getNetWorkConfig(context, "127.0.0.1", "10", (signal, ip, routes, info, ping) ->
				probes.add(new String[]{signal, ip, routes, info, ping}));
		String[] probe = next(probes);
		assertEquals("0", probe[0]);
		assertEquals("127.0.0.1", probe[1]);
		assertTrue(probe[2].startsWith("Iface"));
		assertEquals("loopback", new JSONObject(probe[3]).getString("scope"));
		JSONArray ping = new JSONArray(probe[4]);
		assertEquals("8.8.8.8", ping.getJSONObject(1).getString("host"));
		assertTrue(ping.getJSONObject(1).getString("data").contains("from 127.0.0.1"));

		BlockingQueue<String> held = new LinkedBlockingQueue<>();
		// Passing "10" soon after the probe above leaves this call unanswered.
		sdk.getNewNetWorkConfig(context, "127.0.0.1", "10", (data, extra) -> held.add(data));
		BlockingQueue<String> fresh = new LinkedBlockingQueue<>();
		sdk.getNewNetWorkConfig(context, "127.0.0.1", "", (data, extra) -> fresh.add(data));
		assertEquals("127.0.0.1", next(fresh));
		// Drains the four remaining answers of the second call, giving the held call time to
		// answer before its queue is checked empty.
		for (int i = 0; i < 4; i++) {
			next(fresh);
		}
		assertTrue(held.isEmpty());
		assertTrue(refused.isEmpty());
		// After a probe, ping_info in the network info is no longer empty.
		assertFalse(new JSONObject(sdk.getDeviceInfoForNetwork(context)).getString("ping_info").isEmpty());
	}
}
