package com.drarano.androidapp;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for parsing the data returned from server requests.
 * 
 */
public class ParseServerResponse {
	
	/**
	 * The key constants are both JSON field names and keys of the returned ContentValues or maps.
	 * SERIAL_SLUG and GENRE_SLUG are both "slug".
	 */
	private static final String TAG = ParseServerResponse.class.getSimpleName();
	
	public static final String SERIAL_BANNER_URL = "banner_url";
	public static final String SERIAL_FEATURED_LOGO = "logo";
	public static final String SERIAL_IDX = "idx";
	public static final String SERIAL_MAX_IDX = "max_idx";
	public static final String SERIAL_URI = "uri";
	public static final String SERIAL_SLUG = "slug";
	public static final String SERIAL_NAME = "name";
	public static final String SERIAL_URL = "url";
	public static final String GENRE_SLUG = "slug";
	public static final String GENRE_NAME = "name";

	/**
	 * Get the serial url from the response of a request to the serial/slug/idx
	 * endpoint.
	 * 
	 * @param response The JSON string from the server.
	 * @return the url corresponding to a slug/idx value (null if JSONException thrown).
	 */
	public static String urlFromIdxRequest(String response) {
		JSONObject jsonObj;
		String url = null;
		
		try {
			// The response must be a JSON object with a "url" string. Anything else throws
			// JSONException, which yields null.
			jsonObj = new JSONObject(response);
			url = jsonObj.getString(SERIAL_URL);
		} catch (JSONException e) {
			Log.e(TAG, "urlFromIdxRequest: Failed to parse response: " + response);
		}
		
		return url;
	}

	/**
	 * Get the list of serial data from a server JSON response.
	 * 
	 * @param response The JSON string from the server.
	 * @return the serial list obtained from the server, or null if error.
	 */
	public static List<ContentValues> serialDataFromListRequest(String response) {
		// Returns null for malformed JSON and an empty list for a null response or an empty array.
		// Entries missing any field are skipped.
		List<ContentValues> serialList = new ArrayList<ContentValues>();
		
		try {
			if (response != null) {
				JSONObject jsonObj;
				JSONArray jsonArray;
			
				// The top level must be a JSON array of serial objects; anything else throws
				// JSONException.
				jsonArray = new JSONArray(response);
					
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObj = jsonArray.getJSONObject(i);
					ContentValues values = new ContentValues();
					try {
						// All six fields are required. One missing or mistyped field drops that
						// entry only.
						values.put(SERIAL_SLUG, jsonObj.getString(SERIAL_SLUG));
						values.put(SERIAL_NAME, jsonObj.getString(SERIAL_NAME));
						values.put(SERIAL_URI, jsonObj.getString(SERIAL_URI));
						values.put(SERIAL_MAX_IDX, jsonObj.getInt(SERIAL_MAX_IDX));
						values.put(SERIAL_IDX, jsonObj.getInt(SERIAL_IDX));
						values.put(SERIAL_BANNER_URL, jsonObj.getString(SERIAL_BANNER_URL));
						serialList.add(values);
					} catch (JSONException e) {
						Log.e(TAG, "getSerialDataList: Failed to parse JSON for slug = " + jsonObj.optString(SERIAL_SLUG));
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "getSerialDataList: Failed to parse JSON");
			serialList = null;
		}
		return serialList;
	}
	
	/**
	 * Get the list of featured data from a server JSON response.
	 * 
	 * @param response The JSON string from the server.
	 * @return the feature list obtained from the server, or null if error.
	 */
	public static List<ContentValues> featuredDataFromListRequest(String response) {
		// Same rules as serialDataFromListRequest, except that "logo" is required and "idx" is not
		// read.
		List<ContentValues> featuredList = new ArrayList<ContentValues>();
		
		try {
			if (response != null) {
				JSONObject jsonObj;
				JSONArray jsonArray;
			
				jsonArray = new JSONArray(response);
					
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObj = jsonArray.getJSONObject(i);
					ContentValues values = new ContentValues();
					try {
						values.put(SERIAL_SLUG, jsonObj.getString(SERIAL_SLUG));
						values.put(SERIAL_NAME, jsonObj.getString(SERIAL_NAME));
						values.put(SERIAL_URI, jsonObj.getString(SERIAL_URI));
						values.put(SERIAL_MAX_IDX, jsonObj.getInt(SERIAL_MAX_IDX));
						values.put(SERIAL_BANNER_URL, jsonObj.getString(SERIAL_BANNER_URL));
						values.put(SERIAL_FEATURED_LOGO, jsonObj.getString(SERIAL_FEATURED_LOGO));
						featuredList.add(values);
					} catch (JSONException e) {
						Log.e(TAG, "featuredDataFromListRequest: Failed to parse JSON for slug = " + jsonObj.optString(SERIAL_SLUG));
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "featuredDataFromListRequest: Failed to parse JSON");
			featuredList = null;
		}
		return featuredList;
	}
	
	/**
	 * Get the list of genre data from a server JSON response.
	 * 
	 * @param response The JSON string from the server.
	 * @return the genre list obtained from the server, or null if error.
	 */
	public static List<Map<String, String>> genresFromListRequest(String response) {
		// Each genre becomes a string map of "slug" and "name", the shape GenreListFragment binds
		// to rows. A null response gives an empty list, and malformed JSON gives null.
		List<Map<String, String>> genres = new ArrayList<Map<String, String>>();
		
		try {
			if (response != null) {
				JSONObject jsonObj;
				JSONArray jsonArray;
			
				jsonArray = new JSONArray(response);
					
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObj = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String,String>();
					try {
						map.put(GENRE_SLUG, jsonObj.getString(GENRE_SLUG));
						map.put(GENRE_NAME, jsonObj.getString(GENRE_NAME));
						genres.add(map);
					} catch (JSONException e) {
						Log.e(TAG, "genresFromListRequest: Failed to parse JSON for slug = " + jsonObj.optString(GENRE_SLUG));
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "genresFromListRequest: Failed to parse JSON");
			genres = null;
		}
		return genres;
	}
}
