package com.elvano.analysis.callback;

/**
 * Receives the whole network probe at once.
 */
public interface OnNetConfigCallback {

	void onResult(String signal, String ipOut, String routings, String ipInfo, String pingInfo);
}
