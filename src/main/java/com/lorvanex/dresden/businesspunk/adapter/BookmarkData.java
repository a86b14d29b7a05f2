/*
 * Holds one bookmark: pageNo orders and identifies it in BookmarkAdapter, and Pagination is the
 * page label shown to the user.
 */
package com.lorvanex.dresden.businesspunk.adapter;

public class BookmarkData {

	/**
	 * Display label for the page, shown after the page text; kept apart from the numeric pageNo.
	 */
	private String Pagination;
	private String bookmarkText;
	private int pageNo;
	private String isPublic;
	private String issueName;
	private int isBookmarked;
	private String thumbnail;
	
	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getIsBookmarked() {
		return isBookmarked;
	}

	public void setIsBookmarked(int isBookmarked) {
		this.isBookmarked = isBookmarked;
	}

	public String getIssueName() {
		return issueName;
	}

	public void setIssueName(String issueName) {
		this.issueName = issueName;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getBookmarkText() {
		return bookmarkText;
	}

	public void setBookmarkText(String bookmarkText) {
		this.bookmarkText = bookmarkText;
	}

	public String getPagination()
	{
		return Pagination;
	}

	public void setPagination(String pagination)
	{
		Pagination = pagination;
	}

}
