/*
 * SAX handler that turns a plist-style pagination file into PaginationBookmarkData entries holding
 * a page label and a bookmark title. Each dict start opens a new entry, characters fills the text
 * buffer, and key texts set flags that route the next string value into that entry. Results go
 * into static lists shared by every instance, so entries from earlier parses remain until Clear
 * runs.
 */
package com.lorvanex.dresden.businesspunk.xml;

import com.lorvanex.dresden.businesspunk.adapter.PaginationBookmarkData;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerPagination extends DefaultHandler {

	public static ArrayList<PaginationBookmarkData> PaginationList = new ArrayList<PaginationBookmarkData>();
	public static ArrayList<String> PaginationListNotPageNo = new ArrayList<String>();
	private PaginationBookmarkData Data;
	private StringBuilder buf;

	Boolean currentElement = false;
	String currentValue = null;

	public static String key_pageNumber = "pageNumber";
	public static String key_title = "title";

	private static boolean keypageNumberCheck = false;
	private static boolean keytitleCheck = false;

	char ch;

	public static ArrayList<PaginationBookmarkData> getList() {
		return PaginationList;
	}

	public void Clear() {
		PaginationList.clear();
		PaginationListNotPageNo.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		currentElement = true;
		buf = new StringBuilder();

		if (localName.equals("dict")) {
			Data = new PaginationBookmarkData();
		}
	}

	/**
	 * check and count catch the first key after the array that follows a links key; that key is
	 * then treated as a page-number key whatever its text.
	 */
	boolean check = false;
	boolean Linkscheck = false;
	int count = 0;

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
		if (buf != null) {
			// buf is only replaced on a start tag, so at a closing tag that follows another
			// closing tag currentValue still holds the inner element's text plus any text after
			// it.
			currentValue = buf.toString();
		}

		if (currentValue.equals("links")) {
			Linkscheck = true;
		}

		if (localName.equals("array") && Linkscheck == true) {
			count++;
			check = true;
			Linkscheck = false;
		}

		if (localName.equalsIgnoreCase("key")) {
			if (check == true) {
				count++;
				check = false;
			}
			if (currentValue.equalsIgnoreCase(key_pageNumber) || count == 2) {
				keypageNumberCheck = true;
				count = 0;
			}
			if (currentValue.equalsIgnoreCase(key_title)) {
				keytitleCheck = true;
			}
		}
		if (localName.equalsIgnoreCase("string")) {

			if (keypageNumberCheck) {
				// The value is kept even when it is not numeric; e.g. "iv" is set on Data and also
				// added to PaginationListNotPageNo.
				Data.setPageNo(currentValue);

				// An empty page-number string counts as an unnumbered page.
				if (currentValue.equals("") || !Character.isDigit(currentValue.charAt(0))) {
					PaginationListNotPageNo.add(currentValue);
				}

				keypageNumberCheck = false;
			}
			if (keytitleCheck) {
				Data.setbookmark(currentValue);
				keytitleCheck = false;
				// An entry joins the list only when its title string arrives, so a dict without a
				// title key is never added.
				PaginationList.add(Data);
			}
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (buf != null)
			for (int i = start; i < start + length; i++)
				buf.append(ch[i]);

	}
}
