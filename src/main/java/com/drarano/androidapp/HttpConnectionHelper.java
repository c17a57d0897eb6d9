package com.drarano.androidapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Convenience class that provides methods for handling HTTP connections.
 * 
 */
public class HttpConnectionHelper {

	/**
	 * One helper holds one connection. connect() must return true before getInputString,
	 * getBufferedInputStream or getBitmapDrawable are used, since they read conn directly.
	 */
	private static final String TAG = HttpConnectionHelper.class.getSimpleName();
	private Context context;
	private HttpURLConnection conn;

	/**
	 * The constructor for HttpConnectionHelper.
	 * 
	 * @param context The context used for checking network status.
	 */
	public HttpConnectionHelper(Context context) {
		this.context = context;
		this.conn = null;
	}
	
	/**
	 * Connect to the URL specified.
	 * 
	 * @param urlStr The URL to connect to.
	 * @return true if connection successful, false otherwise
	 */
	public boolean connect(String urlStr){
		// Returns true only for HTTP 200 or 202. Any other code disconnects, and a missing network
		// skips the request entirely.
		boolean status = false;
		Log.d(TAG, "connect");
		
		// getConnection stores the opened connection in conn, and gives null when it can't open one.
		if (isNetworkConnected() && getConnection(urlStr) != null) {
			
			int responseCode;
			try {
				// Reading the response code sends the request.
				responseCode = conn.getResponseCode();
				Log.i(TAG, "connect: response code = " + responseCode);
			    if (responseCode == HttpURLConnection.HTTP_OK ||
			    	responseCode == HttpURLConnection.HTTP_ACCEPTED) {
			    	
			    	if (conn != null) {
				    	status = true;
			    	}
			    } else {
			    	disconnect();
			    }
			} catch (IOException e) {
				Log.e(TAG, "connect: error getting HTTP response code");
			}
		}
	    return status;
	}
	
	/**
	 * Close the connection.
	 */
	public void disconnect() {
		Log.d(TAG, "disconnect");
		if (conn != null) {
			conn.disconnect();
		}
	}
	
	/**
	 * Get the input stream.
	 * 
	 * @return an input stream if there's a connection, or null if not.
	 */
	public BufferedInputStream getBufferedInputStream() {
		BufferedInputStream bufIn = null;
		
		try {
			// The caller owns the returned stream and must close it.
			bufIn = new BufferedInputStream(conn.getInputStream());
		} catch (IOException e) {
			Log.e(TAG, "getBufferedInputStream: Failed to get input stream");
		}
		return bufIn;
	}
	
	/**
	 * Get input string.
	 * 
	 * @return an input string if there's a connection, or null if not.
	 */
	public String getInputString() {
		String inStr = null;
		
		try {
			InputStream in = new BufferedInputStream(conn.getInputStream());
			inStr = streamToString(in);
			in.close();
			Log.d(TAG, "getInputStream" + inStr);
		} catch (IOException e) {
			Log.e(TAG, "getInputString: Failed to get input string");
		}
		
		return inStr;
	}
	
	
	/**
	 * Get a bitmap drawable.
	 * 
	 * @return a bitmap drawable if an input stream found, or null if not.
	 */
	public Drawable getBitmapDrawable() {
		BufferedInputStream bufIn = this.getBufferedInputStream();
		Drawable d = null;
		
		if (bufIn != null) {
			// The stream is closed after decoding whether or not decoding produced a bitmap.
			Bitmap bitMap = BitmapFactory.decodeStream(bufIn);
			try {
				bufIn.close();
			} catch (IOException e) {
				Log.e(TAG, "getBitmapDrawable: Failed to close buffered input stream");
			}
			d = new BitmapDrawable(context.getResources(), bitMap);
		}
		return d;
	}
	
	/**
	 * Open the connection to the server.
	 * 
	 * @param urlStr The URL string.
	 * @return the HttpURLConnection, or null if open connection failed.
	 */
    private HttpURLConnection getConnection(String urlStr) {
        // Clearing the field first makes a failed open leave conn null, not pointing at an earlier
        // connection.
        conn = null;
        
        try {
        	URL url = new URL(urlStr);
        	CookieManager manager = CookieManager.getInstance();
            conn = (HttpURLConnection) url.openConnection();
            // Forwards cookies set by the WebView login, so API calls run as the logged-in user.
            if (manager != null && manager.hasCookies()) {
            	String cookies = manager.getCookie(DraraNoApplication.COMIC_ROCKET_DOMAIN);
            	if (cookies != null) {
            		conn.setRequestProperty("Cookie", cookies);
            	}
            }
            conn.setUseCaches(true);
        } catch (IOException e) {
            Log.e(TAG, "getConnection: Failed to connect to " + urlStr);
        }
        return conn;
    }
    
	/**
	 * Convert the input stream to a string. 
	 * @param is the stream to read
	 * @return response string
	 * @throws IOException 
	 */
    private String streamToString(InputStream is) throws IOException {
        @SuppressWarnings("resource")
		Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
    
    /**
     * Check to see if network connection is available.
     * 
     * @return true if network connected, false otherwise.
     */
	private boolean isNetworkConnected() {
		boolean status;
		
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();

	    // No active network, or one not yet connected, counts as offline.
	    if (netInfo != null && netInfo.isConnected()) {
	    	status = true;
	    } else {
			status = false;
			Log.d(TAG, "isNetworkConnected: no network connection");
		}
	    return status;
	}
}
