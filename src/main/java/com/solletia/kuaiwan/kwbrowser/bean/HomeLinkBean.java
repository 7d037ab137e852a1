package com.solletia.kuaiwan.kwbrowser.bean;

/**
 * One link of the home page recommendations, filled by Gson from the portal's JSON.
 */
public class HomeLinkBean {
	/**
	 * Names, underscores included, must match the JSON keys, since Gson fills the fields by name
	 * and there are no setters.
	 */
	private String name;
	private String title;
	private String url;
	private String icon_img;
	private String game_class;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon_img() {
		return icon_img;
	}

	public String getGame_class() {
		return game_class;
	}
}
