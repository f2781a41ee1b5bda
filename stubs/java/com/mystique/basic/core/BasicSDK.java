/*
 * Stand-in for the basic SDK that reports the package version: not the real SDK. It reads the
 * version from the running app's package info.
 */
package com.mystique.basic.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.mystique.basic.model.MystiquePackage;

public class BasicSDK {

	private static final BasicSDK instance = new BasicSDK();

	private Context context;

	public static BasicSDK getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * The running app's version; null before init, or when its package info can't be read.
	 */
	public MystiquePackage getMystiquePackage() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return new MystiquePackage(info.versionName, info.getLongVersionCode());
		} catch (Exception e) {
			return null;
		}
	}
}
