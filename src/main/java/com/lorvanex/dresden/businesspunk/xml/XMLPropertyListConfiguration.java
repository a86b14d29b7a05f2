/*
 * Parses an XML property list from a stream with Android's pull parser, building HashMaps for dict
 * elements and ArrayLists for array elements, with integers as Integer and other values as
 * strings. A stack of DictData, ArrayData and issueList tracks nesting: each closing dict or array
 * is attached to the container beneath it, and the outermost dicts end up in issueList. The
 * constructor parses right away; getIssueList and the position lookup read that list, while the
 * key lookups read mPlistHashMap by dotted path.
 */
package com.lorvanex.dresden.businesspunk.xml;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

public class XMLPropertyListConfiguration {

	protected HashMap<String, Object> mPlistHashMap = new HashMap<String, Object>();
	protected ArrayList<Object> issueList;

	public XMLPropertyListConfiguration(InputStream inputStream) {
		parse(inputStream);
	}

	public String getConfiguration(final String keyName) {
		// The cast throws ClassCastException when the stored value is not a String, such as an
		// Integer.
		return (String) getConfigurationObject(keyName);
	}

	public String getConfigurationWithDefault(final String keyName,
			final String defaultValue) {

		final String value = getConfiguration(keyName);
		return (value != null) ? value : defaultValue;
	}

	public Integer getConfigurationInteger(final String keyName) {
		return (Integer) getConfigurationObject(keyName);
	}

	public Integer getConfigurationIntegerWithDefault(final String keyName,
			final Integer defaultValue) {

		final Integer value = getConfigurationInteger(keyName);
		return (value != null) ? value : defaultValue;
	}

	public void parse(InputStream input) {

		XmlPullParser parser = Xml.newPullParser();
		try {
			// auto-detect the encoding from the stream
			parser.setInput(input, null);
			int eventType = parser.getEventType();
			boolean done = false;
			// boolean flag to keep track of array
			boolean array = false;
			// Key needed for adding into the hash map
			String currentKey = null;
			// A stack used for nested dicts and arrays
			Stack<Object> objectStack = new Stack<Object>();
			HashMap<String, Object> hashMap = null;
			ArrayList<Object> arrayList = null;
			// Each parse starts a fresh issueList, so a second call replaces the earlier result
			// instead of adding to it.
			issueList = new ArrayList<Object>();
			// while the document has not ended parse the information put it in
			// the stack
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String currentTag = parser.getName();
					if (currentTag.equalsIgnoreCase("dict")) {
						array = false;
						hashMap = new HashMap<String, Object>();
						// The first dict seeds the stack with issueList, so the top-level dict has
						// issueList beneath it when it closes.
						if (objectStack.empty())
							objectStack.push(issueList);
						if (currentKey != null) {
							/*
							 * If there is a current key, the hashmap needs to
							 * be added with a key
							 */
							DictData data = new DictData(currentKey, hashMap);
							objectStack.push(data);

						} else {
							DictData data = new DictData(null, hashMap);
							objectStack.push(data);
						}
					} else if (currentTag.equalsIgnoreCase("key")) {
						// nextText consumes the key's text; currentKey then applies to every
						// following value, dict or array until the next key.
						currentKey = parser.nextText();
					} else if (currentTag.equalsIgnoreCase("integer")) {
						if (array) {
							// A value that is not an integer makes the Integer constructor throw;
							// the catch below then ends the parse, keeping whatever issueList
							// already holds.
							arrayList.add(new Integer(parser.nextText()));
						} else {
							hashMap.put(currentKey, new Integer(parser.nextText()));
						}
					} else if (currentTag.equalsIgnoreCase("string")) {
						if (array) {
							arrayList.add(parser.nextText());
						} else {
							hashMap.put(currentKey, parser.nextText());
						}
					} else if (currentTag.equalsIgnoreCase("true")) {
						// nextText returns the element's text, so an empty true or false element
						// stores an empty string rather than a Boolean.
						if (array) {
							arrayList.add(parser.nextText());
						} else {
							hashMap.put(currentKey, parser.nextText());
						}

					} else if (currentTag.equalsIgnoreCase("false")) {
						if (array) {
							arrayList.add(parser.nextText());
						} else {
							hashMap.put(currentKey, parser.nextText());
						}

					} else if (currentTag.equalsIgnoreCase("array")) {
						array = true;
						if (currentKey != null) {
							arrayList = new ArrayList<Object>();
							ArrayData data = new ArrayData(currentKey,
									arrayList);
							objectStack.push(data);
						} else {
							// A keyless array, such as a root array, collects straight into
							// issueList, so its dicts become the issue entries.
							arrayList = issueList;
							objectStack.push(issueList);
						}
					}
					break;

				case XmlPullParser.END_TAG:
					String tag = parser.getName();
					if (tag.equalsIgnoreCase("dict")) {
						if (!objectStack.empty()) {
							DictData data = (DictData) objectStack.pop();
							// The popped dict is attached to what now lies beneath it: added to an
							// enclosing array or issueList, or put into an enclosing dict under
							// its own key, and the matching working reference is pointed back at
							// that container.
							if (objectStack.peek() instanceof ArrayData) {
								((ArrayData) objectStack.peek()).getArray()
										.add(hashMap);
								arrayList = (((ArrayData) objectStack.peek()))
										.getArray();
							} else if (objectStack.peek() instanceof ArrayList) {
								((ArrayList) objectStack.peek()).add(hashMap);
								issueList = (ArrayList) objectStack.peek();
							} else if (objectStack.peek() instanceof DictData) {
								(((DictData) objectStack.peek()).getDict())
										.put(data.getKey(), data.getDict());
								hashMap = (((DictData) objectStack.peek())
										.getDict());
							}
						}
						if (objectStack.empty()) {
							issueList.add(hashMap);
							currentKey = null;
						}
					} else if (tag.equalsIgnoreCase("array")) {
						// With one entry left the array is popped without being attached anywhere.
						if (objectStack.size() == 1) {
							objectStack.pop();
						} else if (!objectStack.empty()) {
							ArrayData data = (ArrayData) objectStack.pop();
							if (objectStack.peek() instanceof DictData) {
								((DictData) objectStack.peek()).getDict().put(
										data.key, data.array);
								hashMap = (((DictData) objectStack.peek())
										.getDict());
								// Clearing array sends the values that follow the closed array
								// into the enclosing dict.
								array = false;
							}

						}
					}

					if (tag.equalsIgnoreCase("plist")) {
						done = true;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Private class to hold the hashmap with key.
	 */
	private class DictData {
		private String key;
		HashMap<String, Object> dict;

		public DictData(String key, HashMap<String, Object> dict) {
			this.key = key;
			this.dict = dict;
		}

		public String getKey() {
			return key;
		}

		public HashMap<String, Object> getDict() {
			return dict;
		}
	}

	/*
	 * Private class to hold the array list with key.
	 */
	private class ArrayData {
		private String key;

		private ArrayList<Object> array;

		public ArrayData(String key, ArrayList<Object> array) {
			this.key = key;
			this.array = array;
		}

		public String getKey() {
			return key;
		}

		public ArrayList<Object> getArray() {
			return array;
		}
	}

	private Object getConfigurationObject(final String keyName) {
		// Dots split the key into a path: "a.b" with a mapped to {b="x"} returns "x", since the
		// walk returns the first value that is not a HashMap, null included. If every part is a
		// map, the whole dotted string is looked up as one key.
		final String[] splittedElements = keyName.split("\\.");
		Object result;
		if (splittedElements.length > 1) {
			HashMap<String, Object> hashMap = mPlistHashMap;
			for (int i = 0; i < splittedElements.length; i++) {
				result = hashMap.get(splittedElements[i]);
				if (!(result instanceof HashMap)) {
					return result;
				} else {
					hashMap = (HashMap<String, Object>) result;
				}
			}
		}

		result = mPlistHashMap.get(keyName);
		return result;
	}

	public HashMap<String, Object> getConfigurationObject(int position) {
		// Throws IndexOutOfBoundsException for a position outside issueList, and
		// ClassCastException if that entry is not a HashMap.
		return (HashMap<String, Object>) issueList.get(position);
	}

	public ArrayList<Object> getIssueList() {
		return issueList;
	}

}
