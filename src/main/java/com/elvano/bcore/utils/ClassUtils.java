package com.elvano.bcore.utils;

import com.elvano.bcore.base.BCoreLog;

import java.util.Map;

/**
 * Dispatches a module's callFunction to its handler by reflection.
 */
public class ClassUtils {

	/**
	 * Calls target's public functionName(Map) and returns its result; null, logged, when there is
	 * no such method or it throws.
	 */
	public static Object invoke(Object target, String moduleName, String functionName, Map<String, Object> params) {
		try {
			return target.getClass().getMethod(functionName, Map.class).invoke(target, params);
		} catch (Exception e) {
			BCoreLog.d(moduleName + ":" + functionName + " failed: " + e);
			return null;
		}
	}
}
