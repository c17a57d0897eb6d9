package com.drarano.androidapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Lists the serials of the genre whose "slug" and "name" extras ExploreActivity.onGenreSelected
 * sends.
 */
public class GenreActivity extends BaseFragmentActivity {

	private static final String TAG = GenreActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_genre);

		Intent intent = getIntent();
		setTitle(intent.getStringExtra("name"));
		// The fragment reads its URL in onResume, which runs after this.
		SerialListFragment serialList = (SerialListFragment)
				getSupportFragmentManager().findFragmentById(R.id.genre_serial_list_fragment);
		serialList.setApiUrl(DraraNoApplication.GENRE_LIST_API_CALL + intent.getStringExtra("slug") + "/");
		Log.d(TAG, "onCreate");
	}
}
