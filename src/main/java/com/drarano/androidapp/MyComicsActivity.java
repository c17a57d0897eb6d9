/*
 * Shows the user's comics in three tabs of a FragmentTabHost, each one a SerialListFragment. Each
 * tab gets an argument Bundle under BaseTabbedActivity keys: the API URL to query, plus optional
 * flags for reloading on resume and marking serials. The options menu enables logout only while
 * the application reports a login. The refresh item has the application rebuild its marked-serials
 * data.
 */
package com.drarano.androidapp;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class MyComicsActivity extends BaseTabbedActivity {
	
	private FragmentTabHost mTabHost;
	private static final String TAG = MyComicsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		
		setContentView(R.layout.tabbed_explore);
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; each selected tab's fragment is placed in the
        // realtabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        
		/* Create some content for the tabs on this activity */
        Bundle newPages = new Bundle();
       	newPages.putString(
       			"com.drarano.androidapp.BaseTabbedActivity.API_CALL_URL", 
       			DraraNoApplication.NEW_PAGES_API_CALL);
       	// Of the three tabs, only New Pages sets the reload-on-resume flag.
       	newPages.putBoolean(
       			"com.drarano.androidapp.BaseTabbedActivity.RELOAD_ON_RESUME", true);
       	newPages.putBoolean(
       			"com.drarano.androidapp.BaseTabbedActivity.MARK_SERIAL", true);
        
        Bundle allComics = new Bundle();
       	allComics.putString(
       			"com.drarano.androidapp.BaseTabbedActivity.API_CALL_URL", 
       			DraraNoApplication.ALL_MARKED_COMICS_API_CALL);
       	allComics.putBoolean(
       			"com.drarano.androidapp.BaseTabbedActivity.MARK_SERIAL", true);
       	
        // The recommendations tab gets only its API URL and sets neither the reload nor the mark
        // flag.
        Bundle recommends = new Bundle();
       	recommends.putString(
       			"com.drarano.androidapp.BaseTabbedActivity.API_CALL_URL", 
       			DraraNoApplication.RECOMMENDATIONS_API_CALL);
        
        // Tabs appear in the order they are added, and the string passed to newTabSpec is each
        // tab's tag.
        mTabHost.addTab(mTabHost.newTabSpec("new_pages").setIndicator(
        		getString(R.string.my_comics_tab_new_pages)),
        		SerialListFragment.class, newPages);
        
        mTabHost.addTab(mTabHost.newTabSpec("all_comics").setIndicator(
        		getString(R.string.my_comics_tab_all_comics)),
        		SerialListFragment.class, allComics);
        
        mTabHost.addTab(mTabHost.newTabSpec("recommendations").setIndicator(
        		getString(R.string.my_comics_tab_recommends)),
        		SerialListFragment.class, recommends);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_comics_menu, menu);
       
        /* Disable the logout button if user is not logged in */
        MenuItem item = menu.findItem(R.id.menu_logout);
        // The enabled state is fixed when the menu is created, from the login flag at that moment.
        if (((DraraNoApplication) getApplication()).isLoggedIn()) {
       		item.setEnabled(true);
        } else {
       		item.setEnabled(false);
        }
       
        return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The marked serials are flagged invalid first, then updateMarkedSerials is called; the
        // event is consumed by returning true.
        case R.id.my_comics_menu_refresh_list:
       		((DraraNoApplication) getApplication()).setMarkedSerialsInvalid();
       		((DraraNoApplication) getApplication()).updateMarkedSerials();
       		return true;
        // Every other item, logout included, is passed on to BaseTabbedActivity.
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
