/*
 * A plain holder of one session's account, server, role, login and extra values. Each value is set
 * and read as given, with no checks or defaults, so an unset field reads as null.
 */
package com.mellerel.framework.data;

import java.util.Map;

/**
 * The framework's copy of the game's session data.
 */
public class GameData {

	private String accountId;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	/**
	 * Kept as text, so the level passes through exactly as the game set it.
	 */
	private String roleLevel;
	private String loginData;
	private String osdkUserId;
	private Map<String, String> map;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getLoginData() {
		return loginData;
	}

	public void setLoginData(String loginData) {
		this.loginData = loginData;
	}

	public String getOsdkUserId() {
		return osdkUserId;
	}

	public void setOsdkUserId(String osdkUserId) {
		this.osdkUserId = osdkUserId;
	}

	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * The caller's map itself is kept, not a copy, so later changes the caller makes to it show
	 * through getMap. IData.setMap makes its own copy instead.
	 */
	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
