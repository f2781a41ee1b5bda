/*
 * Robolectric tests for SDKUtils. init returns a listener that turns each event, given as a group,
 * an event name and a JSON body, into a code and a message for the game's callback. The test
 * stores each callback as "code message" in got. Other tests check that a stored PA status code is
 * reported after a successful init, that text is copied to the clipboard, and that the manifest
 * version is reported.
 */
package com.utils.core;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.mellerel.openapi.OnMelleRelListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKUtilsTest {

	/**
	 * The three bodies differ only in "code"; only OK carries a uid, so rows show which events
	 * pass the body through.
	 */
	private static final String OK = "{\"code\":0,\"uid\":\"u1\"}", CANCEL = "{\"code\":1}", FAIL = "{\"code\":2}";

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> got = new ArrayList<>();
	private OnMelleRelListener listener;

	@Before
	public void setUp() {
		// paStatusCode is static, so it is cleared here to keep a value from an earlier test from
		// being reported after init.
		SDKUtils.paStatusCode = "";
		listener = SDKUtils.init(context, (code, msg) -> got.add(code + " " + msg));
	}

	@Test
	public void platformEventsReachTheGameAsTheirCodes() {
		// Each row is group, event, body and the expected callback line, or null for no callback.
		// For example, login with OK gives "2" plus the body, cancel gives "3 {}", and failure
		// gives "3002" plus the body.
		String[][] rows = {
				{"platform", "init", OK, "1 {}"}, {"platform", "init", CANCEL, "3001 " + CANCEL},
				{"platform", "login", OK, "2 " + OK}, {"platform", "login", CANCEL, "3 {}"},
				{"platform", "login", FAIL, "3002 " + FAIL}, {"platform", "otherFunction", OK, "2 " + OK},
				{"platform", "logout", OK, "5 {}"}, {"platform", "logout", CANCEL, "3003 " + CANCEL},
				{"platform", "pay", OK, "6 {}"}, {"platform", "pay", CANCEL, "3 {}"},
				{"platform", "pay", "{}", "3005 {}"}, {"platform", "payOrderId", FAIL, "3004 " + FAIL},
				{"platform", "exit", OK, "4001 {}"}, {"platform", "exit", CANCEL, "3006 " + CANCEL},
				{"tools", "alert", OK, "8001 {}"}, {"h5sdk", "H5ViewDidClose", OK, "8002 {}"},
				{"platform", "fcmStatistics", FAIL, "9002 " + FAIL}, {"tools", "getClientIPInfo", FAIL, "9002 " + FAIL},
				{"xsdk", "queryServers", FAIL, "9002 " + FAIL}, {"xsdk", "queryRoles", FAIL, "9002 " + FAIL},
				{"mobpush", "bindUser", FAIL, "9002 " + FAIL}, {"mobpush", "getRegistrationId", FAIL, "9002 " + FAIL},
				{"mobpush", "getBindUser", FAIL, "9002 " + FAIL}, {"mobsharesdk", "mobShare", FAIL, "9002 " + FAIL},
				{"other", "login", OK, null}};
		for (String[] row : rows) {
			got.clear();
			listener.onMelleRel(row[0], row[1], row[2]);
			// Joining the row into the assertion message makes a failing row name itself.
			assertEquals(String.join(" ", row), row[3] == null ? emptyList() : asList(row[3]), got);
		}
	}

	@Test
	public void paStatusCodeIsReportedAfterInit() {
		// Before init, checkPAStatus produces no callback; init's success "1 {}" is then followed
		// by 9101 with the status code value 7.
		listener.onMelleRel("platform", "checkPAStatus", "{\"code\":\"7\"}");
		assertEquals(emptyList(), got);
		listener.onMelleRel("platform", "init", OK);
		assertEquals(asList("1 {}", "9101 7"), got);
	}

	@Test
	public void copyToClipboardPutsTheTextOnTheClipboard() {
		HashMap<String, Object> values = new HashMap<>();
		values.put("text", "copied");
		SDKUtils.copyToClipboard(values);
		// Runs the main-looper tasks so the clipboard write has happened before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void getVersionReportsTheManifestVersion() {
		SDKUtils.getVersion();
		// Expected with code 0, built from the manifest's versionName "1.0.0" and versionCode 1.
		assertEquals(asList("0 {\"version_text\":\"1.0.0\",\"version_code\":\"1\"}"), got);
	}
}
