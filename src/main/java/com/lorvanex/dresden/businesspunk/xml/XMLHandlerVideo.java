/*
 * SAX handler that reads a plist-style file grouping videos and web links by page, and fills
 * static lists and maps with VideoData and webLinksData objects. Each key's text sets a flag: a
 * key starting with a digit becomes the current page number, videos or links chooses which kind of
 * object the following dicts build, and the other keys mark which setter the next string goes to.
 * A dict start creates the object, string ends fill it, and the dict end stores it in the list and
 * in the map keyed by page number. The collections are static and persist until ClearList and
 * ClearMap are called.
 */
package com.lorvanex.dresden.businesspunk.xml;

import com.lorvanex.dresden.businesspunk.adapter.VideoData;
import com.lorvanex.dresden.businesspunk.adapter.webLinksData;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerVideo extends DefaultHandler {

	/**
	 * The list keeps every parsed video while VideoMap keeps only the last one per page number;
	 * the link collections follow the same pattern.
	 */
	public static ArrayList<VideoData> VideoData = new ArrayList<VideoData>();
	public static HashMap<String, VideoData> VideoMap = new HashMap<String, VideoData>();
	private VideoData videoDataObject;

	public static ArrayList<webLinksData> LinksData = new ArrayList<webLinksData>();
	public static HashMap<String, webLinksData> WebLinksMap = new HashMap<String, webLinksData>();
	public static HashMap<String, webLinksData> ArticalIDMap = new HashMap<String, webLinksData>();
	private webLinksData webLinksDataObject;

	private StringBuilder buf;

	Boolean currentElement = false;
	String currentValue = null;

	public static String key_video = "videos";
	public static String key_description = "description";
	public static String key_path = "path";
	public static String key_x = "x";
	public static String key_y = "y";

	public static String key_Links = "links";
	public static String key_width = "width";
	public static String key_height = "height";
	public static String key_url = "url";
	public static String key_button_image = "button_image";

	public static String key_description_link = "description";
	public static String key_article_id = "article_id";
	public static String key_flashurl = "flashurl";

	/**
	 * These flags are static, so a flag still set when one parse ends is still set when the next
	 * begins.
	 */
	private static boolean VideoValueCheck = false;
	private static boolean LinkValueCheck = false;
	private static boolean descriptionCheck = false;
	private static boolean heightCheck = false;
	private static boolean pathCheck = false;
	private static boolean urlCheck = false;
	private static boolean widthCheck = false;
	private static boolean xCheck = false;
	private static boolean yCheck = false;
	private static boolean PageNoCheck = false;
	private static boolean button_image = false;
	private static boolean article_idCheck = false;
	private static boolean flashurlCheck = false;

	public static ArrayList<VideoData> getVideoList() {
		return VideoData;
	}

	public static HashMap<String, VideoData> getVideoMap() {
		return VideoMap;
	}

	public static void ClearList() {
		VideoData.clear();
		LinksData.clear();
	}

	public static void ClearMap() {

		VideoMap.clear();
		WebLinksMap.clear();
		ArticalIDMap.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		currentElement = true;
		buf = new StringBuilder();

		if (localName.equals("dict")) {
			if (VideoValueCheck) {
				videoDataObject = new VideoData();
			}
			if (LinkValueCheck) {
				webLinksDataObject = new webLinksData();
				// Reset for each link dict so an article id from the previous dict is not reused
				// for this one.
				ArticalID = "";
			}
		}
	}

	String ArticalID = null;

	char ch;
	String PageNo = null;

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
		if (buf != null) {
			currentValue = buf.toString();
		}

		if (localName.equals("key")) {
			buffering = true;
			// Only the first character decides whether a key is a page number, so "12" and "3a"
			// both count; an empty key makes charAt throw StringIndexOutOfBoundsException.
			ch = currentValue.charAt(0);

			if (Character.isDigit(ch)) {

				PageNo = currentValue;
				PageNoCheck = true;

			} else if (currentValue.equals(key_video)) {
				VideoValueCheck = true;
				LinkValueCheck = false;
			} else if (currentValue.equals(key_Links)) {
				LinkValueCheck = true;
				VideoValueCheck = false;
			} else if (currentValue.equals(key_description)) {
				descriptionCheck = true;
			} else if (currentValue.equals(key_height)) {
				heightCheck = true;
			} else if (currentValue.equals(key_path)) {
				pathCheck = true;
			} else if (currentValue.equals(key_url)) {
				urlCheck = true;
			} else if (currentValue.equals(key_width)) {
				widthCheck = true;
			} else if (currentValue.equals(key_x)) {
				xCheck = true;
			} else if (currentValue.equals(key_y)) {
				yCheck = true;
			} else if (currentValue.equals(key_button_image)) {
				button_image = true;
			} else if (currentValue.equals(key_article_id)) {
				article_idCheck = true;
			} else if (currentValue.equals(key_flashurl)) {
				flashurlCheck = true;
			}
		} else if (localName.equals("string") && VideoValueCheck) {

			// PageNo is the last digit-led key seen, and it is written again on every string of
			// the current object.
			if (PageNoCheck == true) {
				videoDataObject.setPageNo(PageNo);
			}

			// Only one flag is consumed per string, and in video mode only description, path, x
			// and y are read; flags for other keys are left as they are.
			if (descriptionCheck) {
				videoDataObject.setDescription(currentValue);
				descriptionCheck = false;
			} else if (pathCheck) {
				videoDataObject.setPath(currentValue);
				pathCheck = false;
			} else if (xCheck) {
				videoDataObject.setX(currentValue);
				xCheck = false;
			} else if (yCheck) {
				videoDataObject.setY(currentValue);
				yCheck = false;
			}
		} else if (localName.equals("string") && LinkValueCheck) {

			if (PageNoCheck) {
				webLinksDataObject.setPageNo(PageNo);
			}

			if (descriptionCheck) {

				webLinksDataObject.setDescription(currentValue);
				descriptionCheck = false;

			} else if (heightCheck) {

				webLinksDataObject.setHeight(currentValue);
				heightCheck = false;

			} else if (urlCheck) {

				webLinksDataObject.setUrl(currentValue);
				urlCheck = false;

			} else if (widthCheck) {

				webLinksDataObject.setWidth(currentValue);
				widthCheck = false;

			} else if (xCheck) {

				webLinksDataObject.setX(currentValue);
				xCheck = false;

			} else if (yCheck) {

				webLinksDataObject.setY(currentValue);
				yCheck = false;

			} else if (button_image) {

				webLinksDataObject.setbutton_img(currentValue);
				button_image = false;

			} else if (article_idCheck) {
				// An empty article id is not set on the object, and the empty ArticalID then keeps
				// the object out of ArticalIDMap.
				if (!currentValue.equals("")) {
					webLinksDataObject.setarticle_id(currentValue);
				}
				ArticalID = currentValue;
				article_idCheck = false;

			} else if (flashurlCheck) {

				webLinksDataObject.setflashurl(currentValue);
				flashurlCheck = false;

			}
		}

		// Objects are stored only while a mode is active; since an array end clears both modes, a
		// dict that closes after its array has ended is not stored.
		if (localName.equals("dict")) {
			if (VideoValueCheck) {
				VideoData.add(videoDataObject);
				VideoMap.put(PageNo, videoDataObject);
			}
			if (LinkValueCheck) {
				LinksData.add(webLinksDataObject);
				WebLinksMap.put(PageNo, webLinksDataObject);
				if (!ArticalID.equals("")) {
					ArticalIDMap.put(ArticalID, webLinksDataObject);

				}
			}
		}

		if (localName.equals("array")) {
			VideoValueCheck = false;
			LinkValueCheck = false;
		}
	}

	boolean buffering = false;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (buf != null)
			for (int i = start; i < start + length; i++)
				buf.append(ch[i]);

	}

	/**
	 * Whitespace reported here is not added to buf; only text passed to characters is.
	 */
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {

		super.ignorableWhitespace(ch, start, length);
	}
}
