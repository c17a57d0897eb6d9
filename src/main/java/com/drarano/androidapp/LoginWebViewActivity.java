package com.drarano.androidapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This Activity loads the login form for Comic Rocket. If the user creates
 * an account or logs in successfully, MyComicsActivity is started and this
 * Activity is finished. Other links are opened in the regular web browser.
 * 
 */
public class LoginWebViewActivity extends BaseFragmentActivity {

	/**
	 * Compared exactly against URL hosts, so a different subdomain goes to the browser.
	 */
	private static final String COMIC_ROCKET_HOST = "www.comic-rocket.com";
	private WebView loginWebView;
	private static final String TAG = LoginWebViewActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_web_view);
		
		/* Load the Comic Rocket login page into a web view */
		loginWebView = (WebView) findViewById(R.id.login_web_view);
		// The next parameter makes the server redirect to the marked-list API after login;
		// shouldOverrideUrlLoading treats that redirect as success.
		loginWebView.loadUrl("https://www.comic-rocket.com/login?next=/api/1/marked/");
		loginWebView.setWebViewClient(new WebViewClient() {
			
			/**
			 * If the user has successfully created an account or logged in, 
			 * update the list of marked serials and exit this Activity. 
			 * If the user clicks on social login (Facebook/Twitter), allow the
			 * login sequence to continue. Any other link clicked on this web 
			 * page opens up the regular web browser for viewing.
			 * 
			 * @param view The WebView within which the url will be loaded.
			 * @param url The url to load.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				URL uriUrl;
				String host;
				String path;
				// Returning true keeps the WebView from loading the URL; false lets it load.
				boolean suppressWebView = true;
				
				/* Get the host and path from the URL */
				try {	
					uriUrl = new URL(url);
					host = uriUrl.getHost();
					Log.d(TAG, host);
				} catch (MalformedURLException e) {
					Log.e(TAG, "shouldOverrideUrlLoading: " + e.getMessage());
					// A malformed URL is neither loaded nor opened in the browser.
					return suppressWebView;
				}
				path = uriUrl.getPath();
				Log.d(TAG, "shouldOverrideUrlLoading: " + url);

				/*
				 * Create new Intent and finish this Activity only if
				 *    1) Registration success message
				 *    2) Login success message
				 *    3) Social login success
				 */
				if ((host.equals(COMIC_ROCKET_HOST) && path.equals("/api/1/marked/")) ||
					(host.equals(COMIC_ROCKET_HOST) && 
						 (path.equals("/complete/twitter/") || 
						  path.equals("/complete/facebook/"))) ) 
				{
					// Success paths: the marked-list redirect or a social-login completion. The
					// logged-in flag is set first, since updateMarkedSerials does nothing while logged
					// out, and the marked serials are refreshed before MyComicsActivity starts.
					// Finishing keeps Back from returning to the login form.
					((DraraNoApplication) getApplication()).setLoggedIn(true);
					((DraraNoApplication) getApplication()).updateMarkedSerials();
					Intent intent = new Intent(LoginWebViewActivity.this, MyComicsActivity.class);
					startActivity(intent);
					finish();
					suppressWebView = false;
				} 
				
	    		/* Allow the social login to continue. Do not suppress the WebView. */
	    		else if ((host.equals(COMIC_ROCKET_HOST) && 
	    					(path.equals("/login/twitter/") || 
	    					 path.equals("/login/facebook/"))) ||
	    				   (host.equals("api.twitter.com"))) 
	    		{
	    			// Twitter authorization pages stay in the WebView so the login flow can
	    			// finish.
	    			suppressWebView = false;	    			
	    		} else if ((host.equals("m.facebook.com") && 
	    						(path.equals("/dialog/permissions.request") || 
	    					 	 path.equals("/login.php"))) ||
	    				   (host.equals("www.facebook.com") && 
	    				   		(path.equals("/dialog/oauth")))) 
	    		{
	    			// Facebook login and OAuth pages stay in the WebView so its cookies receive
	    			// the session.
	    			suppressWebView = false;
	    		} else if (host.equals(COMIC_ROCKET_HOST) && path.equals("/login")) {
	    			// The login page itself, shown again after a failed login, stays in the WebView.
		    		suppressWebView = false;
		    	} else {
					/* Open a regular web browser */
	            	Intent intent = new Intent(Intent.ACTION_VIEW,
	            			Uri.parse(url));
	            	// Any other link opens in the external browser, and true stops the WebView
	            	// from loading it.
	            	startActivity(intent);
		            suppressWebView = true;
				}
				return suppressWebView;
			}
		});
	}
}
