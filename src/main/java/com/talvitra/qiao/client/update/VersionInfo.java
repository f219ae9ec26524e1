/*
 * Holds one version entry: a numeric code, a display name, descriptive text, and the download
 * location and file name.
 */
package com.talvitra.qiao.client.update;

/**
 * update.json 中的版本信息
 */
public class VersionInfo {
	/**
	 * verCode is the only numeric field; every other field stays a string.
	 */
	private int verCode;
	private String verName, versionCharacter, downLoadPath, fileName;

	public int getVerCode() { return verCode; }
	public void setVerCode(int verCode) { this.verCode = verCode; }
	public void setVerName(String verName) { this.verName = verName; }
	public String getVersionCharacter() { return versionCharacter; }
	public void setVersionCharacter(String versionCharacter) { this.versionCharacter = versionCharacter; }
	public String getDownLoadPath() { return downLoadPath; }
	public void setDownLoadPath(String downLoadPath) { this.downLoadPath = downLoadPath; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
}
