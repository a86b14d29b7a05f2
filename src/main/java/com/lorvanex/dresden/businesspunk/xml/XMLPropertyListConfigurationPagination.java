/*
 * Parses an XML property list with a pull parser, building a map for each dict element and a list
 * for each array element, and collects the outermost items into issueList. A stack of DictData,
 * ArrayData and the list itself records which container each closing tag attaches its finished
 * child to. The constructor runs parse, so issueList is filled before any getter is called.
 * String-key getters resolve plain or dotted keys through mPlistHashMap, while
 * getConfigurationObject(int) and getIssueList read the parsed list.
 */
package com.lorvanex.dresden.businesspunk.xml;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an XML property list from a stream and collects its top-level
 * dictionaries into a list of key/value maps.
 */
public class XMLPropertyListConfigurationPagination
{
  /**
   * Root map searched by the string-key getters; maps nested in it are walked for dotted keys.
   */
  protected HashMap<String,Object> mPlistHashMap = new HashMap<String,Object>();

  /**
   * Stack entry pairing a dict under construction with the key it will be stored under in a parent
   * dict; the key is null when no key element has been read yet.
   */
  private class DictData {
    private String              key;
    HashMap<String,Object> dict;

    public DictData(String name, HashMap<String,Object> dict) {
      this.key = name;
      this.dict = dict;
    }

    public String getKey() {
      return key;
    }

    public HashMap<String,Object> getDict() {
      return dict;
    }
  }

  /**
   * Stack entry pairing an array under construction with the key it is stored under when it closes
   * inside a dict.
   */
  private class ArrayData {
    private String            key;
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

  /**
   * Outermost parsed items; each parse call replaces it with a new list, which is also pushed as
   * the bottom stack entry.
   */
  protected ArrayList<Object> issueList; 

  public XMLPropertyListConfigurationPagination (InputStream plist) {
      parse (plist);
  }

  /**
   * The value is cast, so a non-string value at the key throws ClassCastException; an absent key
   * gives null.
   */
  public String getConfiguration (String key) {
      return (String) getConfigurationObject (key);
  }

  /**
   * Only a null result is replaced by defaultValue; an empty string is returned as is.
   */
  public String getConfigurationWithDefault (String key, String defaultValue) {
    String ret = getConfiguration (key);
    if (ret != null)
      return ret;
    return defaultValue;
  }

  /**
   * Same cast rule as getConfiguration, but for Integer values.
   */
  public Integer getConfigurationInteger (String key) {
      return (Integer)getConfigurationObject (key);
  }

  public Integer getConfigurationIntegerWithDefault (String key, Integer defaultValue) {
    Integer ret = getConfigurationInteger (key);
    if (ret != null)
      return ret;
    return defaultValue;
  }

  /**
   * Walks the pull events once, until the end of the document or a closing plist tag. Any
   * exception, such as a non-numeric integer element, is printed and ends parsing, leaving
   * issueList with whatever was attached so far.
   */
  public void parse(InputStream plist) {
    XmlPullParser parser = Xml.newPullParser();

    try {
      // auto-detect the encoding from the stream

      parser.setInput(plist, null);
      int eventType = parser.getEventType();
      boolean done = false;
      // Holds the text of the last key element until another key replaces it, so every later value
      // is stored under it.
      String key = null;
      HashMap<String,Object> dict = null;
      ArrayList<Object> array = null;
      Stack<Object> stack = new Stack<Object>();
      // When true, scalar values go into array instead of dict.
      boolean isArray = false;

      issueList = new ArrayList<Object>();

      while (eventType != XmlPullParser.END_DOCUMENT && !done) {
        String name = null;

        switch (eventType) {
        case XmlPullParser.START_DOCUMENT:

          break;

        case XmlPullParser.START_TAG:

          name = parser.getName();

          if (name.equalsIgnoreCase("dict")) {
            isArray = false;
            dict = new HashMap<String,Object>();
            // The first dict places issueList at the bottom of the stack, so the finished
            // outermost dict has a container to be added to.
            if (stack.empty()) {
              stack.push(issueList);
            }

            if (key != null) {
              DictData data = new DictData(key, dict);
              stack.push(data);
            }
            else {
              DictData data = new DictData(null, dict);
              stack.push(data);
            }
          }

          else if (name.equalsIgnoreCase("key")) {
            // nextText reads through the closing key tag, so the loop sees no END_TAG event for
            // it.
            key = parser.nextText();
          }

          else if (name.equalsIgnoreCase("integer")) {

            if (isArray == true) {
              // The element text is converted to an Integer; non-numeric text throws and ends the
              // parse.
              array.add(new Integer(parser.nextText()));
            }
            else {
              dict.put(key, new Integer(parser.nextText()));
            }
          }

          else if (name.equalsIgnoreCase("string")) {

            if (isArray == true) {
              array.add(parser.nextText());
            }
            else {
              dict.put(key, parser.nextText());
            }
          }

          else if (name.equalsIgnoreCase("true")) {

            if (isArray == true) {
              // Boolean elements are stored as their element text, not as a Boolean.
              array.add(parser.nextText());
            }
            else {
              dict.put(key, parser.nextText());
            }
          }

          else if (name.equalsIgnoreCase("false")) {

            if (isArray == true) {
              array.add(parser.nextText());
            }
            else {
              dict.put(key, parser.nextText());
            }
          }

          else if (name.equalsIgnoreCase("array")) {
            // Stays set until the next dict starts or this array closes into its dict, so strings
            // after a nested dict go into that dict rather than the array.
            isArray = true;

            if (key != null) {
              array = new ArrayList<Object>();

              ArrayData arrayData = new ArrayData(key, array);
              stack.push(arrayData);
            } else {
              // An array with no preceding key writes its values straight into issueList.
              array = issueList;
              stack.push(issueList);
            }
          }

          break;

        case XmlPullParser.END_TAG:

          name = parser.getName();

          if (name.equalsIgnoreCase("dict")) {
            if (!stack.empty()) {
              // Pops the finished dict and attaches it to the new top entry: appended to a parent
              // array or to issueList, or put into a parent dict under the popped key. The
              // matching variable is then pointed back at that parent, so later values go there.
              DictData data = (DictData) stack.pop();

              if (stack.peek() instanceof ArrayData) {
                ((ArrayData) stack.peek()).getArray().add(dict);
                array = ((ArrayData) stack.peek()).getArray();
              } else if (stack.peek() instanceof ArrayList<?>) {
                ((ArrayList<Object>) stack.peek()).add(dict);
                issueList = (ArrayList<Object>) stack.peek();
              } else if (stack.peek() instanceof DictData) {
                ((DictData) stack.peek()).getDict().put(data.getKey(), data.getDict());
                dict = ((DictData) stack.peek()).getDict();
              }
            }

            if (stack.empty()) {
              issueList.add(dict);
              key = null;
            }

          }

          else if (name.equalsIgnoreCase("array")) {
            // A size of one means only the unkeyed top-level list is left; it is popped without
            // attaching anything.
            if (stack.size() == 1) {
              stack.pop();
            } else {
              if (!stack.empty()) {
                // A keyed array that closes inside a dict is put into that dict under its key, and
                // values are routed back to the dict.
                ArrayData data = (ArrayData) stack.pop();

                if (stack.peek() instanceof DictData) {
                  ((DictData) stack.peek()).getDict().put(data.key, data.array);
                  dict = ((DictData) stack.peek()).getDict();
                  isArray = false;
                }
              }
            }
          }

          else if (name.equalsIgnoreCase("plist")) {
            // Ends the loop even if events remain after the closing plist tag.
            done = true;
          }
          break;
        }

        eventType = parser.next();
      }

    }

    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private Object getConfigurationObject (String key) {
    // Splits on literal dots through the escaped regex. For "a.b", "a" is looked up in the root
    // map; if it holds a map, "b" is looked up in that map.
    String []dictKey = key.split("\\.");

    if(dictKey.length > 1) {
      Object ret = null;
      HashMap<String, Object> keyDict = mPlistHashMap;

      for(int i = 0; i < dictKey.length; i++) {
        ret = keyDict.get(dictKey[i]);

        if(ret instanceof HashMap) {
          keyDict = (HashMap<String,Object>)ret;
        } else {
          // The first value along the path that is not a map is returned at once, including null
          // for a missing segment.
          return ret;
        }
      }
    }

    // dotted path resolved only to nested maps, or key has no dots
    return mPlistHashMap.get(key);
  }
  
  /**
   * Throws IndexOutOfBoundsException outside 0 to size-1, and ClassCastException if the item at i
   * is not a map, such as a string from a top-level array.
   */
  public HashMap<String, Object> getConfigurationObject(int i) {
      return (HashMap<String, Object>)issueList.get (i);
  }
  
  /**
   * Returns the list itself, so callers' changes are seen by later calls.
   */
  public ArrayList<Object> getIssueList() {
      return issueList;
  }
}
