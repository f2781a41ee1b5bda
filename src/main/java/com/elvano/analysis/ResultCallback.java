package com.elvano.analysis;

/**
 * Receives the body of an HTTP request made by ReportHandler.httpRequest, or "" on failure.
 */
public interface ResultCallback {

	void onResult(String result);
}
