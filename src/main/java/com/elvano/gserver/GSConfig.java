package com.elvano.gserver;

/**
 * The game's credentials for the game server API.
 */
public class GSConfig {

	private static final GSConfig instance = new GSConfig();

	private volatile String appId;
	private volatile String appKey;

	private GSConfig() {
	}

	public static GSConfig getInstance() {
		return instance;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * True once both appId and appKey are set.
	 */
	public boolean checkConfig() {
		return appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
	}
}
