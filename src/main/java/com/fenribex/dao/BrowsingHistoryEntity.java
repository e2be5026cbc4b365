package com.fenribex.dao;

import java.util.Date;

/**
 * Row of table "browsing_history": one row per page visit. favIcon holds the absolute path of the
 * saved icon file, if any.
 */
public class BrowsingHistoryEntity {

	private Long id;
	private String url;
	private String title;
	private String description;
	private String favIcon;
	private Date visitDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFavIcon() {
		return favIcon;
	}

	public void setFavIcon(String favIcon) {
		this.favIcon = favIcon;
	}

	public Date getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(Date visitDate) {
		this.visitDate = visitDate;
	}

}
