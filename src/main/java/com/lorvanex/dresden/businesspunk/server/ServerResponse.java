package com.lorvanex.dresden.businesspunk.server;

import com.lorvanex.dresden.businesspunk.tools.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Plain helper that sends a request URL, turns a response stream into text, and reads the
 * bookmarks CSV of a stored issue.
 */
public class ServerResponse {
	
	public void connectToServer() {
		
	}
	
	/**
	 * Sends the URL to the server and returns the response stream, or null on failure.
	 */
	public InputStream getResponse(String urlToSendRequest) {
		InputStream in = null;
		HttpURLConnection urlConnection = null;
		 try {
			 URL url = new URL(urlToSendRequest);
			 // Both branches give an HttpURLConnection, because HttpsURLConnection extends it;
			 // only the cast differs.
			 if (url.getProtocol().toLowerCase().equals("https")) {
			      HttpsURLConnection urlHttpsConnection = (HttpsURLConnection) url.openConnection();
			      urlConnection = urlHttpsConnection;
			 } else {
			      urlConnection = (HttpURLConnection) url.openConnection();
			 }
			 // setDoOutput(true) makes the request carry a body, so the request is sent as a POST,
			 // not a GET.
			 urlConnection.setDoOutput(true);
			 
			 // stream to send data to URL
		     OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
			 // The body is the full URL text itself, in the platform default charset.
			 out.write(urlToSendRequest.getBytes());
		     out.close();
		     
		     //retrieve data from URL
			 in = new BufferedInputStream(urlConnection.getInputStream());
			 }		
			 catch (Exception ex)
			 {
				 // Every failure is swallowed here, so callers must check for a null result.
				 ex.printStackTrace();
				 if (urlConnection != null)
					 urlConnection.disconnect();
			 }

		 
		 // The caller owns the returned stream and must close it; generateString does this.
		 return in;
	}
	
	/**
	 * Generate String from InputStream, or null if reading fails
	 */
	public String generateString(InputStream in) {
		// Decodes with the platform default charset.
		InputStreamReader is = new InputStreamReader(in); 
		BufferedReader buff = new BufferedReader(is);
		StringBuilder sb = new StringBuilder();
		String line = null; 
		try {
			while ((line = buff.readLine()) != null) {
			   // Each line gets a trailing newline, so the result ends with one even when the
			   // input did not.
			   sb.append(line + "\n");
			}
		 } catch(IOException e){
			 // On a read error the stream is closed and null is returned.
			 try {
				in.close();
			 }catch(IOException e2) {
			 }
			 return null;
		 }
		 try {
			in.close();
		 }catch(IOException e) {
			 e.printStackTrace();
		 }
		 line = sb.toString(); 
		 return line;
	}
	
	/**
	 * Maps page number to heading for one issue, one "page;heading" line per entry, e.g.
	 * "12;Editorial" gives 12 -> "Editorial"; null if reading fails.
	 */
	public HashMap<Integer,String> readCSV(String issueName,String issueType) {
		
		InputStream istream = null;		
		//path of the bookmarks file
		String csvPath = Constants.SD_CARD_PATH+issueName+"/"+issueType+"/Metadata/bookmarks.csv";		
		try {
			 istream = new FileInputStream(csvPath);
		} catch (FileNotFoundException e1) {
			// An issue without a bookmarks file has no headings.
			return new HashMap<Integer,String>();
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
		HashMap<Integer,String> bookmark = new HashMap<Integer,String>();
		String line;
			try {
				while ((line = reader.readLine()) != null) {
				   String[] RowData = line.split(";");
				   // A line that is not "page;heading", such as a blank line or a header row, is
				   // skipped.
				   if (RowData.length < 2 || !RowData[0].matches("\\d+"))
					   continue;
				   int page = Integer.parseInt(RowData[0]);
				   String heading = RowData[1];
				   // A repeated page number keeps only the heading from the later line.
				   bookmark.put(page, heading);
				}
			} catch (IOException e) {
				// A read error gives null, not a part of the map.
				bookmark = null;
			}
			finally{
				try {
					istream.close();
				} catch (IOException e) {
							
				}
			}
		
		return bookmark;
	}

}
