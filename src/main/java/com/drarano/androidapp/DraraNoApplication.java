package com.drarano.androidapp;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.util.Collections;
import java.util.List;

/**
 * Application-wide holder for the login flag and the cached marked serial list shared by every
 * activity.
 */
public class DraraNoApplication extends Application {

	// Specific comic-rocket.com API calls
	static final String POPULAR_API_CALL = "https://www.comic-rocket.com/api/1/browse/popular/";
	static final String RECOMMENDED_API_CALL = "https://www.comic-rocket.com/api/1/browse/picks/";
	static final String ALL_MARKED_COMICS_API_CALL = "https://www.comic-rocket.com/api/1/marked/";
	static final String NEW_PAGES_API_CALL = "https://www.comic-rocket.com/api/1/marked/to_read/";
	public static final String COMIC_ROCKET_DOMAIN = "https://www.comic-rocket.com/";
	static final String SEARCH_API_CALL = "https://www.comic-rocket.com/api/1/search/?q=";
	static final String LOGOUT_API_CALL = "https://www.comic-rocket.com/logout";
	static final String GENRE_LIST_API_CALL = "https://www.comic-rocket.com/api/1/genre/";
	static final String RECOMMENDATIONS_API_CALL = "https://www.comic-rocket.com/api/1/recommendations/";
	static final String LOGIN_CHECK_API_CALL = "https://www.comic-rocket.com/api/1/login_check/";
	
	private static final String TAG = DraraNoApplication.class.getSimpleName();
	
	// Broadcast action sent when the marked serial data has changed
	static final String MARKED_SERIALS_UPDATE = "com.drarano.androidapp.MARKED_SERIALS_UPDATE";
	static final String RECEIVE_MARKED_SERIALS_UPDATE = "com.drarano.androidapp.RECEIVE_MARKED_SERIALS_UPDATE";

	// Latest marked serial data downloaded from the server
	private List<ContentValues> allMarkedSerials;
	private boolean markedSerialsValid;
	private boolean doingQuery;
    private boolean loggedIn = false;

    private LocalBroadcastManager localBcastMgr;
	
	@Override
	public void onCreate() {		
		super.onCreate();
		// CookieSyncManager.getInstance fails unless createInstance ran first, so this comes
		// before anything else.
		CookieSyncManager.createInstance(this);
		// Starts with an empty list, so getMarkedSerial never iterates null.
		setMarkedSerialsInvalid();
		doingQuery = false;
		localBcastMgr = LocalBroadcastManager.getInstance(this);

		// Ping once on startup to see if the user is logged in
		LoginQuery checkLogin = new LoginQuery();
		// The result arrives later on the main thread; until then isLoggedIn reports false.
		checkLogin.execute();
		Log.d(TAG, "onCreate");
	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}

    public void setLoggedIn(boolean status) {
    	loggedIn = status;
		setMarkedSerialsInvalid(); // Force acquiring the latest marked serial list on next up-to-date request
		
		// If the user is no longer logged in, notify any standing MARKED_SERIALS_UPDATE receivers
		// that the marked serial list is now empty
		if (!status) {
			Intent markedSerialsUpdateIntent = new Intent(MARKED_SERIALS_UPDATE);
			localBcastMgr.sendBroadcast(markedSerialsUpdateIntent);
		}
	}
	
	public List<ContentValues> getAllMarkedSerials() {
		return allMarkedSerials;
	}
	
	/**
	 * Returns null when nothing matches, which includes the empty list held while data is invalid
	 * or the user is logged out.
	 */
	public ContentValues getMarkedSerial(String slug) {
		ContentValues match = null;
		List<ContentValues> markedSerials = getAllMarkedSerials();
		for (ContentValues serial : markedSerials) {
			if (serial.getAsString("slug").equals(slug)) {
				match = serial;
				break;
			}
		}
		return match;
	}
	
	// Indicate that the current set of marked serial data is obsolete
	public void setMarkedSerialsInvalid() {
		markedSerialsValid = false;
		// Swaps in the immutable empty list instead of clearing, so a list a caller already got
		// from getAllMarkedSerials is left untouched.
		allMarkedSerials = Collections.emptyList();
	}
	
	// Indicate whether the current set of marked serial data matches with what is on the server
	public synchronized boolean markedSerialsValid() {
		// Just return true if the user isn't currently logged in
		return !loggedIn || markedSerialsValid;
	}
	
	// Signal a request to update the data in our marked serial library, if the data is out-of-date
	// ----------------------------------------------------------------------------------------------
	public synchronized void updateMarkedSerials() {
		// doingQuery keeps at most one MarkedSerialQuery in flight.
		if (!doingQuery && !markedSerialsValid()) {
			MarkedSerialQuery request = new MarkedSerialQuery();
			request.execute();
			doingQuery = true;
		}
	}
	
	// Check with the server whether the user is logged in
	private class LoginQuery extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			HttpConnectionHelper conn = new HttpConnectionHelper(DraraNoApplication.this);
			if (conn.connect(DraraNoApplication.LOGIN_CHECK_API_CALL)) {
				conn.getInputString();
				conn.disconnect();
				return true;
			} else {
				return false;
			}
		}
		
		@Override
	    protected void onPostExecute(Boolean isLoggedIn) {
			// Runs on the main thread. A failed connection counts as logged out, which also
			// invalidates the marked list and broadcasts MARKED_SERIALS_UPDATE.
			setLoggedIn(isLoggedIn);
		}
	}
	
	// Query the server's marked list and update the list accordingly
	// ------------------------------------------------------------------------
	private class MarkedSerialQuery extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... nothing) {
			HttpConnectionHelper serialQuery = new HttpConnectionHelper(DraraNoApplication.this);
			
			List<ContentValues> markedSerials;
			// On failure, including a response that fails to parse, the list and flag stay as they
			// were, so the data remains invalid and the next updateMarkedSerials call retries.
			if (serialQuery.connect(DraraNoApplication.ALL_MARKED_COMICS_API_CALL)) {
				String serverResp = serialQuery.getInputString();
				markedSerials = ParseServerResponse.serialDataFromListRequest(serverResp);
				if (markedSerials != null) {
					allMarkedSerials = markedSerials;
					markedSerialsValid = true;
				}
				serialQuery.disconnect();
			}
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void nothing) {
			// Sent even when the query failed, so receivers should recheck markedSerialsValid
			// rather than assume new data.
			Intent markedSerialsUpdateIntent = new Intent(MARKED_SERIALS_UPDATE);
			localBcastMgr.sendBroadcast(markedSerialsUpdateIntent);
			// Cleared in onPostExecute, even on failure, so a later updateMarkedSerials call can
			// start a new query.
			doingQuery = false;
		}
	}
}
