package com.elvano.gserver;

/**
 * Receives a server query's answer: the server's JSON, or the failure's code and message.
 */
public interface GServerCallBack {

	void onFailure(int code, String msg);

	void onSuccess(String json);
}
