/*
 * Holds one note record with no validation. Its field names follow database columns: id, title,
 * note text, int create and modification dates, page number, article id, check value and issue
 * name.
 */
package com.lorvanex.dresden.businesspunk.adapter;

public class NotesData {
	
	private int _ID;
	private String COLUMN_NAME_TITLE;
	private String COLUMN_NAME_NOTE;
	private int COLUMN_NAME_CREATE_DATE;
	private int COLUMN_NAME_MODIFICATION_DATE;
	/**
	 * NotesAdapter uses this value as a zero-based index into both its thumbnail list and its
	 * pagination list.
	 */
	private int COLUMN_NAME_PAGE_NO;
	private String COLUMN_ARTICAL_ID;
	private String COLUMN_CHECK;
	private String COLUMN_ISSUE_NAME;
	
	public int get_ID() {
		return _ID;
	}
	
	public void set_ID(int _ID) {
		this._ID = _ID;
	}
	
	public String getCOLUMN_NAME_TITLE() {
		return COLUMN_NAME_TITLE;
	}

	public void setCOLUMN_NAME_TITLE(String cOLUMN_NAME_TITLE) {
		COLUMN_NAME_TITLE = cOLUMN_NAME_TITLE;
	}

	public String getCOLUMN_NAME_NOTE() {
		return COLUMN_NAME_NOTE;
	}

	public void setCOLUMN_NAME_NOTE(String cOLUMN_NAME_NOTE) {
		COLUMN_NAME_NOTE = cOLUMN_NAME_NOTE;
	}

	public int getCOLUMN_NAME_CREATE_DATE() {
		return COLUMN_NAME_CREATE_DATE;
	}

	public void setCOLUMN_NAME_CREATE_DATE(int cOLUMN_NAME_CREATE_DATE) {
		COLUMN_NAME_CREATE_DATE = cOLUMN_NAME_CREATE_DATE;
	}

	public int getCOLUMN_NAME_MODIFICATION_DATE() {
		return COLUMN_NAME_MODIFICATION_DATE;
	}

	public void setCOLUMN_NAME_MODIFICATION_DATE(
			int cOLUMN_NAME_MODIFICATION_DATE) {
		COLUMN_NAME_MODIFICATION_DATE = cOLUMN_NAME_MODIFICATION_DATE;
	}

	public int getCOLUMN_NAME_PAGE_NO() {
		return COLUMN_NAME_PAGE_NO;
	}

	public void setCOLUMN_NAME_PAGE_NO(int cOLUMN_NAME_PAGE_NO) {
		COLUMN_NAME_PAGE_NO = cOLUMN_NAME_PAGE_NO;
	}

	public String getCOLUMN_ISSUE_NAME() {
		return COLUMN_ISSUE_NAME;
	}

	public void setCOLUMN_ISSUE_NAME(String cOLUMN_ISSUE_NAME) {
		COLUMN_ISSUE_NAME = cOLUMN_ISSUE_NAME;
	}

	public String getCOLUMN_ARTICAL_ID() {
		return COLUMN_ARTICAL_ID;
	}

	public void setCOLUMN_ARTICAL_ID(String cOLUMN_ARTICAL_ID) {
		COLUMN_ARTICAL_ID = cOLUMN_ARTICAL_ID;
	}

	public String getCOLUMN_CHECK() {
		return COLUMN_CHECK;
	}

	public void setCOLUMN_CHECK(String cOLUMN_CHECK) {
		COLUMN_CHECK = cOLUMN_CHECK;
	}

}
