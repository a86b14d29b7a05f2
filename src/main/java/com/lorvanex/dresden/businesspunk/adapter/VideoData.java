package com.lorvanex.dresden.businesspunk.adapter;

/**
 * One video of a page as content.plist lists it: page number, description, file path and
 * position, all as text.
 */
public class VideoData {
	/**
	 * Only the page number and description can be read back; the other fields have setters only.
	 */
	private String PageNo;
	private String description;
	private String path;
	private String x;
	private String y;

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

	public void setPath(String path) {
		this.path = path;
	}

	public void setX(String x) {
		this.x = x;
	}

	public void setY(String y) {
		this.y = y;
	}
}
