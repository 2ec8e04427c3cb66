/*
 * Holds one app version: a numeric code, a display name, update notes and the package's path or
 * URL. ApkUtils fills it from the package manager or from the server's JSON, and compares only the
 * code.
 */
package com.bririlix.entity;

/**
 * 版本信息
 */
public class VersionEntity {
	private int versionCode;
	private String versionName;
	private String versionUpdataContent;
	private String appPath;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionUpdataContent() {
		return versionUpdataContent;
	}

	public void setVersionUpdataContent(String versionUpdataContent) {
		this.versionUpdataContent = versionUpdataContent;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}
}
