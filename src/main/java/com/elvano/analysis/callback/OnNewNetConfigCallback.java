package com.elvano.analysis.callback;

/**
 * Receives each value of the network probe as soon as it is ready.
 */
public interface OnNewNetConfigCallback {

	void onResult(String data, String extra);
}
