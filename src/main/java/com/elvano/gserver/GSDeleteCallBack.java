package com.elvano.gserver;

/**
 * Receives a role deletion's outcome: the server's success, code and message, or a negative code
 * when no answer came.
 */
public interface GSDeleteCallBack {

	void onComplete(boolean success, int code, String msg);
}
