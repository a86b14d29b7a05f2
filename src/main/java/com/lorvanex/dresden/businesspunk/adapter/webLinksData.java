package com.lorvanex.dresden.businesspunk.adapter;

/**
 * One link of a page as content.plist lists it: page number, the linked area (x, y, width,
 * height), URL, description, button image, article id and flash URL, all as text.
 */
public class webLinksData {
	private String PageNo;
	private String description;
	private String url;
	/**
	 * The linked area stays as text, so a caller has to parse these values before using them as
	 * numbers.
	 */
	private String x;
	private String y;
	private String width;
	private String height;
	private String button_img;
	private String article_id;
	private String flashurl;

	public String getPageNo() {
		return PageNo;
	}
	public void setPageNo(String pageNo) {
		PageNo = pageNo;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}

	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * button_img and flashurl can only be set; nothing here reads them back.
	 */
	public void setbutton_img(String button_img) {
		this.button_img = button_img;
	}

	public String getarticle_id() {
		return article_id;
	}
	public void setarticle_id(String article_id) {
		this.article_id = article_id;
	}

	public void setflashurl(String flashurl) {
		this.flashurl = flashurl;
	}
}
