/*
 * Holds the home page data as an id and six HomeLinkBean lists, one per section (categories,
 * flash, hot, recommended, new, guides). Each list field is null until its setter runs, and the
 * setters store the list passed in rather than a copy, so later changes by the caller show through
 * the getters.
 */
package com.solletia.kuaiwan.kwbrowser.bean;

import java.util.List;

public class HomeRecommendBean {
	private int id;
	private List<HomeLinkBean> category_list;
	private List<HomeLinkBean> flash_games;
	private List<HomeLinkBean> hot_games;
	private List<HomeLinkBean> recommend;

	private List<HomeLinkBean> new_games;
	private List<HomeLinkBean> guides;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<HomeLinkBean> getCategory_list() {
		return category_list;
	}

	public void setCategory_list(List<HomeLinkBean> category_list) {
		this.category_list = category_list;
	}

	public List<HomeLinkBean> getFlash_games() {
		return flash_games;
	}

	public void setFlash_games(List<HomeLinkBean> flash_games) {
		this.flash_games = flash_games;
	}

	public List<HomeLinkBean> getHot_games() {
		return hot_games;
	}

	public void setHot_games(List<HomeLinkBean> hot_games) {
		this.hot_games = hot_games;
	}

	public List<HomeLinkBean> getRecommend() {
		return recommend;
	}

	public void setRecommend(List<HomeLinkBean> recommend) {
		this.recommend = recommend;
	}

	public List<HomeLinkBean> getNew_games() {
		return new_games;
	}

	public void setNew_games(List<HomeLinkBean> new_games) {
		this.new_games = new_games;
	}

	public List<HomeLinkBean> getGuides() {
		return guides;
	}

	public void setGuides(List<HomeLinkBean> guides) {
		this.guides = guides;
	}

}
