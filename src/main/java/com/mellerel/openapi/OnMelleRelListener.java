package com.mellerel.openapi;

/**
 * The platform reports each of its events through this: the module, the function and the event's
 * json.
 */
public interface OnMelleRelListener {

	void onMelleRel(String module, String function, String json);
}
