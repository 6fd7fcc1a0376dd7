/*
 * A plain data holder for the update-check answer. It is Serializable, so it can be written with
 * Java serialization. Every field is public and stays at 0, false or null until filled.
 */
package com.lib.ota;

import java.io.Serializable;

/**
 * The update check's answer: isUpdate is 1 when the server offers a newer version; updateType 1
 * forces the update.
 */
public class VersionInfo implements Serializable {
	public int isUpdate;
	public int updateType;
	public String versionName;
	public int versionCode;
	public String description;
	public String apkUrl;
	public String apkMd5;
	public boolean bootUpgrade;
	public String upgradeImage;
	public String upgradeImageMd5;
	public int baseVersionId;
	public String backgroundUrl;
	public String backgroundMd5;
}
