package com.mellerel.bcore.platform.internal.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the platform's data: extra values by name. setMap keeps its own copy, so two data
 * objects never share one map.
 */
public class IData {

	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map == null ? null : new HashMap<>(map);
	}
}
