/*
 * Plain data holder whose fields map one to one onto the favorite_site columns, e.g. favIcon to
 * fav_icon; no method checks or converts a value.
 */
package com.fenribex.dao;

/**
 * Row of table "favorite_site". favIcon and thumb hold absolute paths of image files.
 */
public class FavoriteSiteEntity {

	/**
	 * Null until set; DbHelper's update and delete of a site pick the row by this value.
	 */
	private Long id;
	private String url;
	private String title;
	private String description;
	private String favIcon;
	private String thumb;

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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

}
