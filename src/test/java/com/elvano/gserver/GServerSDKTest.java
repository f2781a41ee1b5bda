/*
 * Tests GServerSDK's role and server calls against the stub server, collecting every callback as a
 * string in one FIFO queue so assertions read answers in call order. Calls maps the three callback
 * interfaces onto that queue: failures as "fail <code>", completions as "<success> <code>",
 * successes as raw JSON. The tests cover init and argument checks, a role's lifecycle from create
 * to delete, server query columns and paging, and the earlier answer reused under
 * setUpdateInterval. Each test initialises the shared singleton with APP_KEY first.
 */
package com.elvano.gserver;

import static com.elvano.testing.StubServerRule.APP_KEY;
import static com.elvano.testing.StubServerRule.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvano.gserver.entity.GSGameRole;
import com.elvano.testing.StubServerRule;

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
public class GServerSDKTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	private final Context context = RuntimeEnvironment.getApplication();
	private final GServerSDK sdk = GServerSDK.getInstance();
	private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
	private final Calls calls = new Calls();

	private class Calls implements GSRolesCallBack, GServerCallBack, GSDeleteCallBack {
		public void onFailure(int code, String msg) { results.add("fail " + code); }
		public void onSuccess(String json) { results.add(json); }
		public void onComplete(boolean success, int code, String msg) { results.add(success + " " + code); }
	}

	/**
	 * Fixed game 1001 and op 2001, the ids every query in these tests uses.
	 */
	private static GSGameRole role(String userId, String serverId, String roleId, String name) {
		GSGameRole role = new GSGameRole();
		role.setGameId("1001");
		role.setOpId("2001");
		role.setUserId(userId);
		role.setServerId(serverId);
		role.setRoleId(roleId);
		role.setRoleName(name);
		return role;
	}

	/**
	 * Takes the next answer and requires code 0, using the JSON as the failure message; it returns
	 * data when that is an array or data.list when it is an object, so both answer shapes read
	 * alike.
	 */
	private JSONArray data() throws Exception {
		String json = next(results);
		assertEquals(json, 0, new JSONObject(json).getInt("code"));
		Object data = new JSONObject(json).get("data");
		return data instanceof JSONArray ? (JSONArray) data : ((JSONObject) data).getJSONArray("list");
	}

	private JSONArray roles(String userId) throws Exception {
		sdk.queryGameRoles(context, "1001", "2001", "", userId, calls);
		return data();
	}

	@Test
	public void initAndArgumentChecksDecideWhatReachesTheServer() throws Exception {
		GSConfig.getInstance().setAppId(null); // the state before any init
		GSConfig.getInstance().setAppKey(null);
		sdk.queryGameRoles(context, "1001", "2001", "", "u", calls);
		// Before init, with no app id and key, the query fails with -615 and the delete completes
		// with false and -615.
		assertEquals("fail -615", next(results));
		sdk.deleteRole(context, role("u", "1", "r", "n"), calls);
		assertEquals("false -615", next(results));

		assertTrue(sdk.init("someAppId", APP_KEY, "", context));
		assertFalse(sdk.init("", APP_KEY, "", context)); // leaves the config as it was
		// An empty key is refused like an empty app id.
		assertFalse(sdk.init("someAppId", "", "", context));
		// An empty userId, a null roleId for deleteRoleNew and an empty opId for queryGameServers
		// each give -604.
		sdk.queryGameRoles(context, "1001", "2001", "", "", calls);
		assertEquals("fail -604", next(results));
		sdk.deleteRoleNew(context, role("u", "1", null, "n"), calls);
		assertEquals("false -604", next(results));
		sdk.queryGameServers(context, "1001", "", "", calls);
		assertEquals("fail -604", next(results));

		// init accepts any non-empty key, but the server call made with a wrong one fails with
		// -1001.
		assertTrue(sdk.init("someAppId", "wrong-key", "", context));
		sdk.queryGameRoles(context, "1001", "2001", "", "u", calls);
		assertEquals("fail -1001", next(results));
		// Restores the right key so the shared singleton works for the tests after this one.
		sdk.init("someAppId", APP_KEY, "", context);
	}

	@Test
	public void rolesCreatedEnteredAndUpdatedShowInQueriesUntilDeleted() throws Exception {
		sdk.init("someAppId", APP_KEY, "", context);
		// createTime is sent in seconds: 1700000000123 ms becomes 1700000000, as asserted below.
		sdk.createRole(context, 1700000000123L, role("u1", "1", "r1", "Ann"));
		sdk.enterGame(context, role("u1", "2", "r2", "Bob"));
		sdk.updateRole(context, role("u1", "1", "r1", "Ann2"));
		// Two roles: r1, created and then renamed Ann2, and r2 from enterGame; r1 comes first.
		JSONArray roles = roles("u1");
		assertEquals(2, roles.length());
		assertEquals("Ann2", roles.getJSONObject(0).getString("roleName"));
		assertEquals(1700000000L, roles.getJSONObject(0).getLong("createTime"));

		// A column list limits each returned role to these fields, in this order.
		JSONArray cols = new JSONArray().put("roleId").put("roleName");
		sdk.queryGameRoles(context, "1001", "2001", "", "u1", "", cols, calls);
		assertEquals("{\"roleId\":\"r1\",\"roleName\":\"Ann2\"}", data().getJSONObject(0).toString());
		sdk.queryLastLogin(context, "1001", "2001", "", "u1", "", cols, calls);
		// The last login is r2, the role from enterGame.
		assertEquals("{\"roleId\":\"r2\",\"roleName\":\"Bob\"}", data().get(0).toString());
		sdk.queryRecoServers(context, "1001", "2001", "", 0, 0, "0", "", calls, null);
		assertEquals("2", data().getJSONObject(0).getString("serverId"));

		sdk.deleteRole(context, role("u1", "1", "r1", ""), calls);
		sdk.deleteRole(context, role("u1", "1", "r1", ""), calls);
		sdk.deleteRoleNew(context, role("u1", "2", "r2", ""), calls);
		sdk.deleteRoleNew(context, role("u1", "2", "r2", ""), calls);
		// Answers come in call order: each role's first delete succeeds with 0 and the repeat
		// fails with -1003, for both delete calls.
		assertEquals("true 0", next(results));
		assertEquals("false -1003", next(results));
		assertEquals("true 0", next(results));
		assertEquals("false -1003", next(results));
		assertEquals(0, roles("u1").length());
	}

	@Test
	public void serverQueriesPassGameColumnsAndPaging() throws Exception {
		sdk.init("someAppId", APP_KEY, "", context);
		sdk.queryGameServers(context, "1001", "2001", "", calls);
		assertEquals("Server One", data().getJSONObject(0).getString("serverName"));
		sdk.queryGameServers(context, "1001", "2001", "", calls, new JSONArray().put("serverId"));
		// Only serverId is kept; the fourth entry is server 4.
		assertEquals("{\"serverId\":\"4\"}", data().get(3).toString());
		// Game 1002 has a single server on page 1 of size 10.
		sdk.queryGameServers(context, "1002", "2001", "", 1, 10, calls, null);
		assertEquals(1, data().length());
		// Game 1001 has four servers, so page 2 of size 3 holds only the fourth.
		sdk.queryGameServers(context, "1001", "2001", "", 2, 3, calls, null);
		assertEquals(1, data().length());
		// The overload with an extra empty string gives the same page, server 4.
		sdk.queryGameServers(context, "1001", "2001", "", 2, 3, "", calls, null);
		assertEquals("4", data().getJSONObject(0).getString("serverId"));
	}

	@Test
	public void updateIntervalReusesAnEarlierRoleAnswer() throws Exception {
		sdk.init("someAppId", APP_KEY, "", context);
		sdk.createRole(context, 0, role("u9", "1", "r9", "old"));
		// Within an interval of 60, a role query gets the earlier answer back, so the rename to
		// "new" is seen only once the interval is 0.
		sdk.setUpdateInterval(60);
		assertEquals("old", roles("u9").getJSONObject(0).getString("roleName"));
		sdk.updateRole(context, role("u9", "1", "r9", "new"));
		assertEquals("old", roles("u9").getJSONObject(0).getString("roleName"));
		sdk.setUpdateInterval(0);
		assertEquals("new", roles("u9").getJSONObject(0).getString("roleName"));
	}
}
