package com.solletia.kuaiwan.kwbrowser.bean;

/**
 * A page of the history or bookmark tables: its title, url, visit time and, for bookmarks, whether
 * it shows on the home page and which icon it has.
 */
public class WebPageUrlBean {
	private int id;
	private String title;
	private String url;
	/**
	 * Visit time; it is only set, with no getter here.
	 */
	private long time;
	private boolean bookMark;
	private int isShowInHome;
	/**
	 * For bookmarks, the page's touch icon URL as the browser records it from
	 * onReceivedTouchIconUrl.
	 */
	private String icon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isBookMark() {
		return bookMark;
	}

	public void setBookMark(boolean bookMark) {
		this.bookMark = bookMark;
	}

	public int getIsShowInHome() {
		return isShowInHome;
	}

	public void setIsShowInHome(int isShowInHome) {
		this.isShowInHome = isShowInHome;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
