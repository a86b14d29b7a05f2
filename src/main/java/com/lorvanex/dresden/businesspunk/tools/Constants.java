/*
 * Holds app-wide storage paths, path fragments and mutable static state shared across the app.
 */
package com.lorvanex.dresden.businesspunk.tools;

import android.content.Context;
import android.os.Environment;

import java.util.Locale;

public class Constants {
	
	/**
	 * Built once at class load from the external storage root; issue folders sit directly under
	 * it, e.g. SD_CARD_PATH + name + "/public/iPad/" for a cover.
	 */
	public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory() + "/Android/data/com.lorvanex.LappKabel/files/";
	public static final String SD_CARD_PATH_OLD = Environment.getExternalStorageDirectory() + "/Android/data/com.lorvanex.dresden.lappKabel/files/";
	public static final String ISSUE_PRIVATE_PATH = "/private/iPad/issue/";
	public static final String ISSUE_PUBLIC_PATH = "/public/iPad/issue/";
	public static final String MY_LIBRARY_PRIVATE_COVER_PATH = "/private/iPad/";
	public static final String MY_LIBRARY_PUBLIC_COVER_PATH = "/public/iPad/";
	public static final String THUMBNAIL_PATH = "/thumbnailimage/";
	/**
	 * These statics are mutable and process-wide; any class may change them, so readers see the
	 * latest write.
	 */
	public static int PageNoConsx = 0;
	public static Locale localeCons = null;
	public static Locale localeConsInfo = null;
	
	
	public static int Offline = 0;
	
	Context  appContext;
    //change locale string according need
    public static String isoCodeItaly = "IT";
    public static String isoCodeCzechRepublic = "CZ"; 
    public static String isoCodeSpain = "ES"; 
    public static String isoCodeGermany = "DE";
    public static String isoCodeEngland = "GB";
	

}
