package com.elvano.analysis.internal;

/**
 * Hands one named reading to its caller.
 */
public interface KeyValueCallback<K, V> {

	void onResult(K key, V data);
}
