/*
 * Base activity that gives screens a shared options menu and handles serial picks from
 * SerialListFragment. The menu enables logout only while the application reports a logged-in user,
 * and its items open the explore screen, the user's comics or the login page, search, or a logout.
 * Logout sends a background request to the logout URL but marks the application logged out at
 * once, without waiting for it, then returns to the main entry screen. A tap on a serial opens the
 * reader with the serial's fields as extras; a long press opens its explore page in a browser.
 */
package com.drarano.androidapp;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class BaseFragmentActivity extends FragmentActivity implements
		SerialListFragment.OnSerialSelected {

	private static final String TAG = BaseFragmentActivity.class.getSimpleName();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.base_menu, menu);
		
		MenuItem logoutItem = menu.findItem(R.id.menu_logout);
		// The logout item's state is read from the login flag when the menu is built, so it
		// reflects the state at that moment.
		if ((((DraraNoApplication)getApplication()).isLoggedIn() == true)) {
			logoutItem.setEnabled(true);
		} else {
			logoutItem.setEnabled(false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean hasHandled;
		switch(item.getItemId()) {
			case R.id.menu_explore:
				Intent exploreIntent = new Intent(this, ExploreActivity.class);
				startActivity(exploreIntent);
				hasHandled = true;
				break;
			case R.id.menu_my_comics:
				Intent intent;
				// Without a login, the same item leads to the login web view instead of the user's
				// comics.
				if (((DraraNoApplication)getApplication()).isLoggedIn() == true) {
					intent = new Intent(this, MyComicsActivity.class);
				} else {
					intent = new Intent(this, LoginWebViewActivity.class);
				}
				startActivity(intent);
				hasHandled = true;
				break;
			case R.id.menu_search:
				onSearchRequested();
				hasHandled = true;
				break;
			case R.id.menu_logout: 
				// The request runs on a background thread; the flag is cleared right away whatever
				// its outcome, which also empties the cached marked serials and broadcasts
				// MARKED_SERIALS_UPDATE.
				LogoutQuery logout = new LogoutQuery();
				logout.execute();
				((DraraNoApplication)getApplication()).setLoggedIn(false);
				
				Intent logoutIntent = new Intent(this, MainEntryActivity.class);
				startActivity(logoutIntent);
				hasHandled = true;
				break;
			default:
				// IDs not handled here fall back to the framework's handling and its return value.
				hasHandled = super.onOptionsItemSelected(item);
		}
		return hasHandled;
	}
	
	@Override
	public void onSerialSelected(ContentValues serial, boolean markSerial) {
		Intent readIntent = new Intent(this, ReadSerialActivity.class);
		// Extras are copied from the serial's "uri", "max_idx", "idx" and "slug" values, plus
		// whether the reader should mark the serial.
		readIntent.putExtra(ReadSerialActivity.SELECTED_SERIAL_URL, serial.getAsString("uri"));
		readIntent.putExtra(ReadSerialActivity.SELECTED_SERIAL_MAX_IDX, serial.getAsInteger("max_idx"));
		readIntent.putExtra(ReadSerialActivity.SELECTED_SERIAL_CUR_IDX, serial.getAsInteger("idx"));
		readIntent.putExtra(ReadSerialActivity.SELECTED_SERIAL_SLUG, serial.getAsString("slug"));
		readIntent.putExtra(ReadSerialActivity.SELECTED_SERIAL_MARK, markSerial);
		startActivity(readIntent);
		
		Log.d(TAG, "onSerialSelected");
	}

	@Override
	public void onSerialLongClick(ContentValues serial) {
		// Open the explore page of the selected serial in a browser
		String explorePageUrl = DraraNoApplication.COMIC_ROCKET_DOMAIN + "explore/" +
						   serial.getAsString("slug");
		// The URL is the domain constant followed by "explore/" and the slug, handed to whatever
		// app views that URI.
		Intent explorePageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(explorePageUrl));
		startActivity(explorePageIntent);
	}
	
	private class LogoutQuery extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			HttpConnectionHelper connReq = new HttpConnectionHelper(BaseFragmentActivity.this);
			// The response body is never read; the connection is only closed when it opened.
			if (connReq.connect(DraraNoApplication.LOGOUT_API_CALL)) {
				connReq.disconnect();
			}
			return null;
		}
	}
}
