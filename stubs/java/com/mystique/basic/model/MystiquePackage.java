/*
 * Stand-in for the basic SDK's package model: not the real SDK. Holds a package's version.
 */
package com.mystique.basic.model;

public class MystiquePackage {

	private final String versionText;
	private final long versionCode;

	public MystiquePackage(String versionText, long versionCode) {
		this.versionText = versionText;
		this.versionCode = versionCode;
	}

	public String getVersionText() {
		return versionText;
	}

	public long getVersionCode() {
		return versionCode;
	}
}
