package com.fenribex.dao;

import java.util.Date;

/**
 * Row of table "web_history": one row per site shown on the recent sites cards. thumbWide and
 * thumbNarrow hold thumbnail file paths, or asset paths for predefined rows.
 */
public class WebHistoryEntity {

	private Long id;
	private String url;
	private String title;
	private Boolean predefined;
	private Date added;
	private Integer visitCounter;
	private String thumbWide;
	private String thumbNarrow;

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

	public Boolean getPredefined() {
		return predefined;
	}

	public void setPredefined(Boolean predefined) {
		this.predefined = predefined;
	}

	public Date getAdded() {
		return added;
	}

	public void setAdded(Date added) {
		this.added = added;
	}

	public Integer getVisitCounter() {
		return visitCounter;
	}

	public void setVisitCounter(Integer visitCounter) {
		this.visitCounter = visitCounter;
	}

	public String getThumbWide() {
		return thumbWide;
	}

	public void setThumbWide(String thumbWide) {
		this.thumbWide = thumbWide;
	}

	public String getThumbNarrow() {
		return thumbNarrow;
	}

	public void setThumbNarrow(String thumbNarrow) {
		this.thumbNarrow = thumbNarrow;
	}

}
