/*
 * Groups, under one issue name, that issue's page bookmarks and web link bookmarks; the setters
 * keep the lists they are given.
 */
package com.lorvanex.dresden.businesspunk.adapter;

import java.util.ArrayList;

public class BookmarkParentData {

	String Issue_Name;
	ArrayList<BookmarkData> Bookmark;
	ArrayList<webLinkBookmarkData> WeblinkBookmark;

	public ArrayList<webLinkBookmarkData> getWeblinkdata() {
		return WeblinkBookmark;
	}


	public void setWeblinkdata(ArrayList<webLinkBookmarkData> weblinkdata) {
		WeblinkBookmark = weblinkdata;
	}


	public ArrayList<BookmarkData> getBookmark() {
		return Bookmark;
	}

	public void setBookmark(ArrayList<BookmarkData> Bookmark1) {
		Bookmark = Bookmark1;
	}

	public String getIssueName() {
		return Issue_Name;
	}


	public void setIssueName(String IssueName) {
		Issue_Name = IssueName;
	}

}
