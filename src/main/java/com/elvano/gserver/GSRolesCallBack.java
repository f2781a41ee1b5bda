package com.elvano.gserver;

/**
 * Receives a role query's answer: the server's JSON, or the failure's code and message.
 */
public interface GSRolesCallBack {

	void onFailure(int code, String msg);

	void onSuccess(String json);
}
