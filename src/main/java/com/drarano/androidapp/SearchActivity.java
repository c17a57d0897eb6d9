package com.drarano.androidapp;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Activity displaying search results.
 * The layout is defined in activity_search_results.xml
 * This activity retrieves the query, shows it on the view label and
 * builds the URL for the search api.
 */
public class SearchActivity extends BaseFragmentActivity {
	
	private final static String  TAG = SearchActivity.class.getSimpleName();
	private TextView searchTextView; //display the search string
	private String apiQuery; //full URL to comic-rocket.com search api
	
	static final String SEARCH_STRING = "com.drarano.androidapp.SearchActivity.SEARCH_STRING";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
	
		
		//get the intent
		String searchForString = null; 
		Intent intent = getIntent();
		// Only ACTION_SEARCH intents carry a query; otherwise searchForString stays null.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchForString = intent.getStringExtra(SearchManager.QUERY);
		}
		//construct API query to return JSON string
		apiQuery = DraraNoApplication.SEARCH_API_CALL + Uri.encode(searchForString);

		//display search string on activity label
		searchTextView = (TextView)findViewById(R.id.text_view_search_for_string);
		// Without a query the label keeps its layout text.
		if (searchForString != null) {
			searchTextView.setText("\"" + searchForString + "\"");
		} 
		Log.d(TAG, "onCreate, search string: " + searchForString);
	}
	
	/**
	 * Returns the URL to call comic-rocket.com search api
	 */
	public String getQueryUrl() {
		return apiQuery;
	}

}
