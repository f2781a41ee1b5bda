package com.elvano.android.framework.json;

import org.json.JSONException;

/**
 * An org.json JSONObject whose put(String, Object) throws no checked exception; a null value
 * leaves the key out.
 */
public class JSONObject extends org.json.JSONObject {

	@Override
	public JSONObject put(String name, Object value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	public String toJSONString() {
		return toString();
	}
}
