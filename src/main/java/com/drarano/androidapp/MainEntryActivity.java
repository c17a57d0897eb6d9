/*
 * Launch screen with two buttons and a featured gallery. Read opens MyComicsActivity when the
 * application reports a login, otherwise LoginWebViewActivity. Explore opens ExploreActivity
 * through ButtonClickHandler. Picking a gallery item starts ReadSerialActivity with that serial's
 * uri, max_idx and slug as extras.
 */
package com.drarano.androidapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class MainEntryActivity extends BaseFragmentActivity 
		implements FeaturedGalleryFragment.OnFeatureSelected {
	
	private static final String TAG = MainEntryActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_entry);
		Log.d(TAG, "onCreate");
	} 
	
	/**
	 * The listeners are set again on each resume, and each call replaces the earlier listener on
	 * the same button.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		/* Set up the Read button */
		Button readBtn = (Button) findViewById(R.id.buttonRead);
		readBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// The login state is read at click time, so a login made after this screen resumed
				// is still seen.
				if (((DraraNoApplication) getApplication()).isLoggedIn()) {
					intent = new Intent(MainEntryActivity.this, MyComicsActivity.class);
				} else {
					intent = new Intent(MainEntryActivity.this, LoginWebViewActivity.class);
					// With no history, the login page is finished once the user leaves it, so Back
					// does not return to it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				}
				startActivity(intent);
			}});

		/* Set up the Explore button */
		Button exploreBtn = (Button) findViewById(R.id.buttonExplore);
		exploreBtn.setOnClickListener(new ButtonClickHandler(this, ExploreActivity.class));
	}
	
    /*
     * Called when the user selects an item in the featured gallery.
     */
    @Override
    public void onFeatureSelected(ContentValues serialData) {
        Intent intent = new Intent(this, ReadSerialActivity.class);
        intent.putExtra(ReadSerialActivity.SELECTED_SERIAL_URL, 
        				serialData.getAsString("uri"));
        intent.putExtra(ReadSerialActivity.SELECTED_SERIAL_MAX_IDX, 
        				serialData.getAsInteger("max_idx"));
        intent.putExtra(ReadSerialActivity.SELECTED_SERIAL_SLUG, 
        				serialData.getAsString("slug"));
        startActivity(intent);
    	Log.d(TAG, "onFeatureSelected");
    }

    /**
     * This class makes a button open up the given activity window.
     */
    class ButtonClickHandler implements View.OnClickListener {
			Context ctx;
			Class<?> cls;
			
	        ButtonClickHandler(Context context, Class<?> cls) {
	            ctx = context;
	            this.cls = cls;
	        }

	        @Override
	        public void onClick(View v) {
	            Intent intent = new Intent(ctx, cls);
	            startActivity(intent);
	            Log.d("ButtonClickHandler", "onClick");
	        }
	    }
}
