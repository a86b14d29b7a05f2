/*
 * Reads an issue's bookmark XML file from external storage and returns a map from page number to
 * bookmark title. parseBookmark builds the path and asks openDocument for a DOM Document. When one
 * comes back, parseBookmarkNodes walks every Page element to fill the map, so a missing or
 * unreadable file yields an empty map.
 */
package com.lorvanex.dresden.businesspunk.xml;

import com.lorvanex.dresden.businesspunk.tools.Constants;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BPXmlParser {
	static final String PAGE_NODE = "Page";

	public HashMap<Integer, String> parseBookmark(final String issueName,
			final String issueType) {
		// Public issues use book_search.xml and any other type uses LK_ plus the issue name, e.g.
		// issue "X" with type "full" resolves to SD_CARD_PATH + "X/full/Metadata/LK_X.xml".
		String s = issueType.equals("public") ? "book_search.xml"
				: "LK_" + issueName + ".xml";
		final String filePath = Constants.SD_CARD_PATH + issueName + "/"
				+ issueType + "/Metadata/" + s;

		// openDocument returns null when the file is missing or unparsable; the map then stays
		// empty.
		final Document doc = openDocument(filePath, true);
		final HashMap<Integer, String> bookmarkPages = new HashMap<Integer, String>();
		if (doc != null) {
			parseBookmarkNodes(bookmarkPages, doc);
		}
		return bookmarkPages;
	}

	private void parseBookmarkNodes(HashMap<Integer, String> bookmark,
			Document doc) {
		
		final NodeList bookmarkNodes = doc.getElementsByTagName(PAGE_NODE);
		for (int i = 0; i < bookmarkNodes.getLength(); i++) {
			Node bookmarkNode =  bookmarkNodes.item(i);
			
			String title = null;
			// The page number comes from the first entry of the attribute map, not from an
			// attribute looked up by name; a value that is not an integer makes parseInt throw
			// NumberFormatException.
			Node attribute = bookmarkNode.getAttributes().item(0);
			
			int pageNo = Integer.parseInt(attribute.getNodeValue());
			NodeList bookmarkChildren = bookmarkNode.getChildNodes();
			Node child;

			// With several Title children the last one wins; with none, null is stored as the
			// title.
			for (int j = 0; j < bookmarkChildren.getLength(); j++) {
				child = bookmarkChildren.item(j);
				if (child.getNodeName().equals("Title")) {
					title = child.getTextContent();
				}
			}
			// Page -1 is left out, and a repeated page number replaces the title stored before it.
			if (pageNo != -1) {
				bookmark.put(pageNo, title);
			}
		}
	}

	/**
	 * value is a file path when isFile is true, otherwise the XML text itself read as UTF-8 bytes;
	 * encoding, parse and I/O errors are printed and give null.
	 */
	private Document openDocument(String value, boolean isFile) {
		final DocumentBuilderFactory dbf = DocumentBuilderFactory
				.newInstance();
		// do not resolve external entities
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}

		try {
			return isFile ? db.parse(new FileInputStream(value)) : db
					.parse(new ByteArrayInputStream(value.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}

}
