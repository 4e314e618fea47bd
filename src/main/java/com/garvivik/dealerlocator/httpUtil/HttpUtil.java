/*
 * Sends favourite add and remove requests to an account server as HTTP GET calls and parses the
 * plain-text replies. Both actions put their fields into a Bundle, which encodeUrl turns into a
 * query string; getUrl adds the base address, the action and the password, then reads the whole
 * reply through read. Both public actions catch every exception and fall back to a fixed failure
 * value.
 */
package com.garvivik.dealerlocator.httpUtil;

import android.os.Bundle;

import com.garvivik.dealerlocator.xmlUtil.Favourite;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/** 
 * This class grabs the information from url
 */

public class HttpUtil {
	
	/*
	 * @name addFavourite()
	 * Adds one favourites to the database
	 * 
	 * */	
	public static int addFavourite(Favourite fav) {
		// -1 is returned whenever the request fails or the reply is not an integer.
		int result = -1;
		
		Bundle bundle = new Bundle();
		bundle.putString("userid", fav.getUserid()+"");
		bundle.putString("dealerid", fav.getDealerid()+"");
		bundle.putString("countrycode", fav.getCountrycode());
		bundle.putString("city", fav.getCity());
		bundle.putString("name", fav.getName());
		bundle.putString("latitude", fav.getLatitude()+"");
		bundle.putString("longitude", fav.getLongitude()+"");
		
		try {
			String responseString = getUrl("addFavourite", bundle);
			// The reply is trimmed before parsing, so a reply of "42" followed by spaces gives 42.
			result  = Integer.parseInt(responseString.trim()); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	/*
	 * @name removeFavourite()
	 * Remove_favourite
	 * */	
	public static boolean removeFavourite(int favouriteid) {
		boolean result = false;
		
		Bundle bundle = new Bundle();
		bundle.putString("favouriteid", favouriteid+"");
		
		try {
			// Only a reply that is exactly "true" counts as success; read joins lines, so a
			// trailing newline still matches, but surrounding spaces would not.
			result  = getUrl("removeFavourite", bundle).equals("true"); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
		
	/**
	 * Does the request to the server.
	 * @param action The name of the server action
	 * @param parameters The request parameters
	 * @return The response as a string
	 * @exception MalformedURLException
	 * @exception FileNotFoundException
	 * @exception IOException This is thrown if there is an IO problem
	 * 
	 */
	 public static String getUrl(String action, Bundle parameters) throws MalformedURLException, IOException, FileNotFoundException{
		// The base address comes from the "dealerlocator.accountServer" system property when set;
		// with an empty Bundle the query starts "?&password=".
		String s = System.getProperty("dealerlocator.accountServer", "http://203.0.113.10:8080") + "/scania/" + action + "?"
				+ encodeUrl(parameters)
				+ "&password=YOUR_PASSWORD";
		URL mURL = new URL(s);
		HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
		try {
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	 }
	 
	 
	 /**
	  * Encodes a bundle of strings just like a GET request query.
	  * @param parameters
	  *            The strings to be encoded.
	  * @return The encoded string.
	  * @throws UnsupportedEncodingException 
	  */
	public static String encodeUrl(Bundle parameters) throws UnsupportedEncodingException {

		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;

		for (String key : parameters.keySet()) {
			// Keys come out in the Bundle's keySet order, joined by "&" with none before the
			// first, and both key and value are ISO-8859-1 URL-encoded; URLEncoder.encode throws
			// NullPointerException on a null value.
			if (first) first = false; else sb.append("&");
			sb.append(URLEncoder.encode(key, "ISO-8859-1") + "="+ URLEncoder.encode(parameters.getString(key), "ISO-8859-1"));
		}

		return sb.toString();
	}
	
	/**
	 * Reads a HTTP response to string.
	 * @param	in An InputStream of the response
	 * @return	The response in string format  
	 * @throws	IOException 
	 */

	public static String read(InputStream in) throws IOException {
		final String FILE_ENCODING = "ISO-8859-1";
	    final int BUFFER_SIZE = 1000;
	    
	    StringBuilder sb = new StringBuilder();
	    BufferedReader r = new BufferedReader(new InputStreamReader(in,FILE_ENCODING),BUFFER_SIZE);
	    
	    // readLine drops the line breaks, so a multi-line reply comes back as one string with the
	    // lines run together.
	    for (String line = r.readLine(); line != null; line = r.readLine()) {
	    	sb.append(line);
	    }
	    in.close();
	    		
		return sb.toString(); // whole response in one string
	}
}
