/*
 * Pairs a page label string with a bookmark string; NotesAdapter shows getPageNo as the printed
 * page of a note.
 */
package com.lorvanex.dresden.businesspunk.adapter;

public class PaginationBookmarkData {
	
private String PageNo;
private String bookmark;


public String getPageNo() {
	return PageNo;
}
public void setPageNo(String pageNo) {
	PageNo = pageNo;
}
public String getbookmark() {
	return bookmark;
}
public void setbookmark(String string) {
	bookmark = string;
}

}
