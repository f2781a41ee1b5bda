package com.elvano.analysis.callback;

/**
 * Receives getHttpDNS's result: {"host":..,"ipv4":[..],"ipv6":[..]}.
 */
public interface OnHttpDnsCallback {

	void onResult(String json);
}
