/*
 * Holds server, account, role and login strings for a game session, with plain getters and setters
 * that accept any value, including null. convert() fills a framework GameData with the same
 * values, and copy() builds a new GameParams from them. Both also pass along the map from IData
 * through getMap()/setMap().
 */
package com.mellerel.bcore.platform.internal.data;

import com.mellerel.framework.data.GameData;

public class GameParams extends IData{

	private String serverId = null;			//区服ID
	private String serverName = null;		//区服名
	private String accountId = null;		//账号ID
	private String roleId = null;			//游戏角色ID
	private String roleName = null;			//游戏角色名
	private String roleLevel = null;		//游戏角色等级
	private String loginData = null;		//登录数据
	private String osdkUserId = null;		/*bcore平台uid*/

	/**
	 * Each field passes as-is, so unset fields stay null in the GameData and the map is whatever
	 * getMap() returns.
	 */
	public GameData convert(){
		
		GameData gd = new GameData();
		gd.setAccountId(this.getAccountId());
		gd.setServerId(this.getServerId());
		gd.setServerName(this.getServerName());
		gd.setRoleId(this.getRoleId());
		gd.setRoleName(this.getRoleName());
		gd.setRoleLevel(this.getRoleLevel());
		gd.setLoginData(this.getLoginData());
		gd.setMap(this.getMap());
		gd.setOsdkUserId(this.getOsdkUserId());
		return gd;
	}
	
	/**
	 * Gives a new GameParams holding the same string references. Strings are immutable, so later
	 * setter calls on either object do not affect the other's string fields. The map goes through
	 * setMap(getMap()).
	 */
	public GameParams copy(){
		
		GameParams data = new GameParams();
		data.setAccountId(this.getAccountId());
		data.setServerId(this.getServerId());
		data.setServerName(this.getServerName());
		data.setRoleId(this.getRoleId());
		data.setRoleName(this.getRoleName());
		data.setRoleLevel(this.getRoleLevel());
		data.setLoginData(this.getLoginData());
		data.setOsdkUserId(this.getOsdkUserId());
		data.setMap(this.getMap());
		return data;
	}

	/**
	 * Getters and setters store and return values unchanged, with no checks, so callers must
	 * handle nulls themselves.
	 */
	public String getAccountId() {
		return accountId;
	}


	public String getLoginData() {
		return loginData;
	}

	public String getOsdkUserId() {
		return osdkUserId;
	}


	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getServerId() {
		return serverId;
	}
	
	public String getServerName() {
		return serverName;
	}
	
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setLoginData(String loginData) {
		this.loginData = loginData;
	}

	public void setOsdkUserId(String osdkUserId) {
		this.osdkUserId = osdkUserId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}


	
}
