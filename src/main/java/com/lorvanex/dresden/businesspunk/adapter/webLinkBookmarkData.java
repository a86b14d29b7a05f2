/*
 * Holds one web link bookmark with plain getters and setters. Level2ExListAdapter uses getid to
 * delete the stored entry. It zero-pads getPageNo and joins it with getissueName to build the
 * thumbnail path. It shows getDescription as the row text and getpagination as the page label. The
 * URL and the X and Y strings are only stored here.
 */
package com.lorvanex.dresden.businesspunk.adapter;

public class webLinkBookmarkData {
private int id;
private int PageNo;
private String Xvalue;
private String Yvalue;
private String url;
private String description;
private String pagination;
private String issueName;


public String getissueName() {
	return issueName;
}
public void setissueName(String issueName) {
	this.issueName = issueName;
}


public int getPageNo() {
	return PageNo;
}
public void setPageNo(int PageNo) {
	this.PageNo = PageNo;
}

public String getpagination() {
	return pagination;
}
public void setpagination(String pagination) {
	this.pagination = pagination;
}

public String getUrl() {
	return url;
}
public void setUrl(String Url) {
	this.url = Url;
}

public int getid() {
	return id;
}
public void setid(int id) {
	this.id = id;
}

public String getX() {
	return Xvalue;
}
public void setX(String Xvalue) {
	this.Xvalue = Xvalue;
}

public String getY() {
	return Yvalue;
}
public void setY(String Yvalue) {
	this.Yvalue = Yvalue;
}

public String getDescription() {
	return description;
}
public void setDescription(String description) {
	this.description = description;
}

}
