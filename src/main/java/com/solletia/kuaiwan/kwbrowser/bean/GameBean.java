/*
 * Holds one saved game. The tests add rows with DBUtil.addGame and read them back with
 * getMyGameById, passing the gameId text, so the numeric id is not the lookup key.
 */
package com.solletia.kuaiwan.kwbrowser.bean;

/**
 * A game of the my-game table (tb_mygame): a flash, rom or apk game with its file and icon.
 */
public class GameBean {
	/**
	 * The row id. It is separate from gameId, which holds the portal's game number as text, such
	 * as 1003.
	 */
	private int id;
	private String gameId;
	private String gameName;
	private String filePath;
	private String icon;
	/**
	 * The game kind as text. A flash game reports flash here, which the page bridge also passes as
	 * its type.
	 */
	private String type;
	private String packageName;
	private int versionCode;
	private String versionName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
