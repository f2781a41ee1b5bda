/*
 * Drives one Robolectric test that calls each SDK entry point in turn and prints what comes back.
 * A StubServer starts first and its URL is set as elvano.server, so every request made through
 * ReportHandler goes to it. Asynchronous results all pass through one queue, answers, and each
 * step prints the next entry that await takes from it. received instead polls the server until an
 * uploaded event shows up. Steps that post work to the main looper idle it before their result is
 * read.
 */
package com.elvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.internal.OpenIdUtils;
import com.elvano.bcore.module.xsdk.XSDKModule;
import com.elvano.gserver.GServerCallBack;
import com.elvano.gserver.GServerSDK;
import com.elvano.gserver.GSRolesCallBack;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.h5sdklib.share.SharePage;
import com.mellerel.bcore.platform.internal.common.tools.PlatformUtils;
import com.mellerel.bcore.platform.internal.data.GameParams;
import com.mellerel.openapi.OnMelleRelListener;
import com.utils.core.SDKUtils;
import com.utils.notch.NotchUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * A short host that does a game's part, calling each SDK part once under Robolectric, with the
 * stand-in server on a free port of this machine. Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	static final String APP_KEY = "example-app-key";

	static void print(String step, Object result) {
		System.out.println("[example] " + step + ": " + result);
	}

	/**
	 * Waits at most 30 seconds, so a callback that never fires costs one "(no answer)" line
	 * instead of hanging the test.
	 */
	static String await(BlockingQueue<String> queue) throws InterruptedException {
		String value = queue.poll(30, TimeUnit.SECONDS);
		return value == null ? "(no answer)" : value;
	}

	static String received(StubServer server, String text) throws Exception {
		// Up to 100 tries 200 ms apart, about 20 seconds in all, since ReportHandler uploads
		// stored events only on its fixed 2000 ms delay. The sleep also runs after the last failed
		// try.
		for (int i = 0; i < 100; i++, Thread.sleep(200)) {
			try (InputStream in = new URL(server.url() + "/analysis/report").openStream()) {
				String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				if (body.contains(text)) {
					return body;
				}
			}
		}
		return "(nothing yet)";
	}

	@Test
	public void run() throws Exception {
		// Port 0 makes the server take whatever free port the system gives; server.url() reports
		// the one chosen.
		StubServer server = StubServer.start(0, APP_KEY, Paths.get("stubs/server/servers.csv"));
		// ReportHandler.serverUrl keeps each URL's path and swaps in this scheme and host. For
		// example, the report endpoint becomes server.url() + "/analysis/report", the same path
		// that received reads.
		System.setProperty("elvano.server", server.url());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Context app = activity.getApplicationContext();

		AnalysisSDK analysis = AnalysisSDK.getInstance();
		analysis.init(activity, false);
		// Tools.getIP takes isHttpReport as consent; without this the IP lookup in the network
		// probe gives "".
		analysis.setHttpReport(true);
		print("reportEvent", analysis.reportEvent("example_start", "example", "first run"));
		Map<String, String> extra = new HashMap<>();
		extra.put("game_id", "1001");
		extra.put("eventname", "example_login");
		analysis.reportCustomData(activity, "example_custom", "example", null, null, extra);
		print("server received", received(server, "example_custom"));
		print("device JSON", analysis.getDeviceInfo(activity));
		// One queue serves every later step, so each call must add exactly one answer before its
		// await. A late or extra answer would be printed under the following step.
		BlockingQueue<String> answers = new LinkedBlockingQueue<>();
		analysis.getHttpDNS("localhost", answers::add);
		print("getHttpDNS localhost", await(answers));
		analysis.getNetWorkConfig(activity, server.url(), "", (signal, ip, routes, info, ping) ->
				answers.add("signal=" + signal + " ip=" + ip + " ipInfo=" + info + " ping=" + ping.length() + " chars"));
		print("network probe", await(answers));
		print("YZ id", OpenIdUtils.getInstance().getElvanoId(activity));

		GServerSDK gserver = GServerSDK.getInstance();
		print("GServerSDK.init", gserver.init("example-app", APP_KEY, "", activity));
		GSGameRole role = new GSGameRole();
		role.setGameId("1001");
		role.setOpId("2001");
		role.setUserId("user-1");
		role.setServerId("2");
		role.setRoleId("role-1");
		role.setRoleName("Hero");
		role.setRoleLevel("1");
		gserver.createRole(activity, 0, role);
		gserver.enterGame(activity, role);
		GSRolesCallBack roles = new GSRolesCallBack() {
			public void onFailure(int code, String msg) {
				answers.add("failure " + code + " " + msg);
			}

			public void onSuccess(String json) {
				answers.add(json);
			}
		};
		// The "" is passed in the opGameId position, matching the empty opGameId that the xsdk
		// queryServers call sends below.
		gserver.queryGameRoles(activity, "1001", "2001", "", "user-1", roles);
		print("queryGameRoles", await(answers));
		gserver.queryGameServers(activity, "1001", "2001", "", new GServerCallBack() {
			public void onFailure(int code, String msg) {
				// Server failures reuse the roles callback, so both queries put failures on the
				// queue as "failure code msg".
				roles.onFailure(code, msg);
			}

			public void onSuccess(String json) {
				answers.add(json);
			}
		});
		print("queryGameServers", await(answers));

		OnMelleRelListener platform = SDKUtils.init(activity, (code, msg) -> answers.add(code + " " + msg));
		SDKUtils.copyToClipboard(new HashMap<>(Map.of("text", "copied by the example")));
		XSDKModule xsdk = XSDKModule.getInstance();
		xsdk.attachBaseContext(activity.getApplication(), app,
				"{\"sdk_list\":[{\"extr\":{\"appid\":\"example-app\",\"appkey\":\"" + APP_KEY + "\"}}]}");
		// The xsdk results go to the platform listener's onMelleRel, so their answers are awaited
		// on the same queue fed by the SDKUtils.init callback.
		xsdk.init(activity, new HashMap<>(), platform::onMelleRel);
		xsdk.callFunction("queryServers", new HashMap<>(Map.of("gameId", "1001", "opId", "2001", "opGameId", "", "userId", "user-1")));
		print("xsdk queryServers reached the game as", await(answers));
		platform.onMelleRel("platform", "login", "{\"code\":0,\"uid\":\"user-1\"}");
		print("platform login reached the game as", await(answers));
		platform.onMelleRel("platform", "pay", "{\"code\":1}");
		print("platform pay (cancelled) reached the game as", await(answers));
		SDKUtils.getVersion();
		print("version", await(answers));
		// Robolectric runs work posted to the main looper only when it is idled, so the clipboard
		// write happens here, before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		print("clipboard", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

		WebView webView = new WebView(activity);
		HashMap<String, Object> share = new HashMap<>(Map.of("text", "come and play"));
		new SharePage(activity, webView, "onShared", 2, false).share(new Platform("Moments"), share);
		shadowOf(Looper.getMainLooper()).idle();
		// The share's answer is read back as the last URL loaded into the WebView.
		print("share reached the page as", shadowOf(webView).getLastLoadedUrl());

		PlatformUtils.showLogo(activity, "sdk_logo.png", true);
		shadowOf(Looper.getMainLooper()).idle();
		// If no activity was started, getNextStartedActivity gives null and this line throws.
		print("splash logo opened", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		NotchUtils.applyNotch(activity, activity.getWindow());
		print("notch cutout mode", activity.getWindow().getAttributes().layoutInDisplayCutoutMode
				+ ", notch area shown: " + NotchUtils.notchEnabled);

		GameParams params = new GameParams();
		params.setRoleName("Hero");
		params.setServerId("2");
		params.setMap(Map.of("vip", "3"));
		// convert runs once for each of the three values printed.
		print("GameParams.convert", params.convert().getRoleName() + " on server " + params.convert().getServerId()
				+ " " + params.convert().getMap());
		server.stop();
	}
}
