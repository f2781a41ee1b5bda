package com.elvano.gserver.utils;

import android.text.TextUtils;

/**
 * The game server API's base URL. The default follows the system property elvano.server, while it
 * is set, in place of its scheme and host.
 */
public class Constant {

	static final String DEFAULT_HOST = "https://YOUR_GSERVER_HOST";
	static final String API_PATH = "/gserver/";

	private static volatile String baseUrl;

	/**
	 * An empty gsurl keeps the current base.
	 */
	public static void initBaseUrl(String gsurl) {
		if (!TextUtils.isEmpty(gsurl)) {
			baseUrl = gsurl.endsWith("/") ? gsurl : gsurl + "/";
		}
	}

	public static String getBaseUrl() {
		if (baseUrl != null) {
			return baseUrl;
		}
		String server = System.getProperty("elvano.server");
		return (TextUtils.isEmpty(server) ? DEFAULT_HOST : server.replaceAll("/+$", "")) + API_PATH;
	}
}
