/*
 * Drives XSDKModule the way a host does: attachBaseContext with a JSON config whose sdk_list
 * entry's extr block gives appid and appkey, init with an activity and a listener, then
 * callFunction by name. Answers reach the listener as "xsdk/<function> <json>". Roles created
 * directly through GServerSDK show up in the module's queryRoles. A later attachBaseContext with a
 * config lacking appid disables the module, so its calls return null.
 */
package com.elvano.bcore.module.xsdk;

import static com.elvano.testing.StubServerRule.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.elvano.bcore.base.OnModuleListener;
import com.elvano.gserver.GSRolesCallBack;
import com.elvano.gserver.GServerSDK;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.testing.StubServerRule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XSDKModuleTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void hostCallsReachTheListenerUntilAConfigWithoutAppidDisablesTheModule() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BlockingQueue<String> results = new LinkedBlockingQueue<>();
		OnModuleListener listener = (module, function, json) -> results.add(module + "/" + function + " " + json);
		XSDKModule module = XSDKModule.getInstance();
		module.attachBaseContext(app, app,
				"{\"sdk_list\":[{\"extr\":{\"appid\":\"x\",\"appkey\":\"" + StubServerRule.APP_KEY + "\"}}]}");
		module.init(activity, new HashMap<>(), listener);
		Map<String, Object> params = new HashMap<>();
		params.put("gameId", 1001);
		params.put("opId", 2001);
		params.put("opGameId", "");
		params.put("userId", "u1");

		module.callFunction("queryServers", params);
		String servers = next(results);
		assertTrue(servers, servers.startsWith("xsdk/queryServers {\"code\":0") && servers.contains("Server Four"));
		GSGameRole role = new GSGameRole();
		role.setGameId("1001");
		role.setOpId("2001");
		role.setUserId("u1");
		role.setServerId("3");
		role.setRoleId("r1");
		// Created through GServerSDK at time 0, so the module's queryRoles below has role r1 to
		// return.
		GServerSDK.getInstance().createRole(activity, 0, role);
		module.callFunction("queryRoles", params);
		String roles = next(results);
		assertTrue(roles, roles.startsWith("xsdk/queryRoles {\"code\":0") && roles.contains("\"roleId\":\"r1\""));
		// An unknown function name returns null instead of an answer.
		assertNull(module.callFunction("noSuchFunction", params));

		// Same shape of config, but with no appid.
		module.attachBaseContext(app, app, "{\"sdk_list\":[{\"extr\":{\"appkey\":\"k\"}}]}");
		assertNull(module.callFunction("queryRoles", params));
		// answered after anything the module queued
		GServerSDK.getInstance().queryGameRoles(activity, "1001", "2001", "", "u1",
				new GSRolesCallBack() {
					public void onFailure(int code, String msg) { results.add("direct"); }
					public void onSuccess(String json) { results.add("direct"); }
				});
		// The queue is first-in first-out, so any answer the disabled module had queued would be
		// read here instead of "direct" and fail the assertion.
		assertEquals("direct", next(results));
	}
}
