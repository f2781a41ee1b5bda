package com.elvano.bcore.base;

/**
 * Receives a module's results; the host that loads the modules hands it in.
 */
public interface OnModuleListener {

	void onResult(String moduleName, String functionName, String json);
}
