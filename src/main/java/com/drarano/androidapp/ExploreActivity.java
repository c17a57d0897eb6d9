/*
 * Explore screen with three tabs in a FragmentTabHost: popular and recommended serials, each a
 * SerialListFragment given its own API URL through its arguments, and a genre list. Picking a
 * genre starts GenreActivity with that genre's slug and name.
 */
package com.drarano.androidapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;

import java.util.Map;

public class ExploreActivity extends BaseTabbedActivity implements GenreListFragment.OnGenreSelected {

	private static final String TAG = ExploreActivity.class.getSimpleName();

	private FragmentTabHost mTabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.tabbed_explore);
		
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// setup must run before any addTab; tab fragments are placed into the realtabcontent
		// container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		Bundle popArgs = new Bundle();
		// Both list tabs use the same fragment class and differ only in the URL stored under this
		// key.
		popArgs.putString("com.drarano.androidapp.BaseTabbedActivity.API_CALL_URL", DraraNoApplication.POPULAR_API_CALL);
		Bundle recommArgs = new Bundle();
		recommArgs.putString("com.drarano.androidapp.BaseTabbedActivity.API_CALL_URL", DraraNoApplication.RECOMMENDED_API_CALL);
		mTabHost.addTab(mTabHost.newTabSpec("popular").setIndicator(getString(R.string.explore_tab_popular)), 
						SerialListFragment.class, popArgs);
		mTabHost.addTab(mTabHost.newTabSpec("recommended").setIndicator(getString(R.string.explore_tab_recommended)), 
						SerialListFragment.class, recommArgs);
		// The genre tab needs no arguments, so null is passed.
		mTabHost.addTab(mTabHost.newTabSpec("genre").setIndicator(getString(R.string.explore_tab_genre)), 
						GenreListFragment.class, null);
	}

	@Override
	public void onGenreSelected(Map<String,String> genre) {
		Intent genListIntent = new Intent(this, GenreActivity.class);
		// Values are taken from the map's "slug" and "name" keys; a missing key yields a null
		// extra.
		genListIntent.putExtra("slug", genre.get("slug"));
		genListIntent.putExtra("name", genre.get("name"));
		startActivity(genListIntent);
		
		Log.d(TAG, "onGenreSelected");
	}
}
