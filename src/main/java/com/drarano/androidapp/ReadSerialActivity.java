package com.drarano.androidapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows one page of a serial in a web view. Page numbers run from 1 to maxIdx. Each page change
 * asks the idx API for that page's URL and loads it when the answer arrives.
 */
public class ReadSerialActivity extends BaseFragmentActivity {

	private final static String TAG = ReadSerialActivity.class.getSimpleName();
	/**
	 * setPageNumber appends slug, idx and mark, e.g. "...?slug=abc&idx=5&mark=false".
	 */
	static final String IDX_URL_PREFIX = "https://www.comic-rocket.com/api/1/serial_idx_url/?";
	private boolean markSerial;
	private TextView currPageText; //text view to display current serial idx
	private TextView maxPageText; //text view to display max serial idx
	private int maxIdx; //max serial idx
	private int currentIdx; //current serial idx
	private String serialSlug; //slug
	private String currentUrl; //url of desired page
	private SerialWebView serialPage; //webview to show current page
	private ImageButton nextBtn; //go to next page button
	private ImageButton prevBtn; //go to prev page button
	private ImageButton firstBtn; //go to first page button
	private ImageButton lastBtn; //go to last page button
	private ImageButton addBtn; //mark this comic button
	private DownloadUrl downloadTask;
	private View loadView; //for showing progress bar while loading page
	
	static final String SELECTED_SERIAL_CUR_IDX = "com.drarano.androidapp.SELECTED_SERIAL_CUR_IDX";
	static final String SELECTED_SERIAL_MAX_IDX = "com.drarano.androidapp.SELECTED_SERIAL_MAX_IDX";
	static final String SELECTED_SERIAL_URL = "com.drarano.androidapp.SELECTED_SERIAL_URL";
	static final String SELECTED_SERIAL_NEXT_URL = "com.drarano.androidapp.SELECTED_SERIAL_NEXT_URL";
	static final String SELECTED_SERIAL_SLUG = "com.drarano.androidapp.SELECTED_SERIAL_SLUG";
	static final String SELECTED_SERIAL_MARK = "com.drarano.androidapp.SELECTED_SERIAL_MARK";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_serial);
		//fresh start: read the serial from the intent, otherwise restore the saved state
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			serialSlug = intent.getStringExtra(SELECTED_SERIAL_SLUG);
			currentUrl = intent.getStringExtra(SELECTED_SERIAL_URL);
			// With no extras the defaults give maxIdx 1 and currentIdx 0, and the increment below
			// turns that into page 1.
			maxIdx = intent.getIntExtra(SELECTED_SERIAL_MAX_IDX, 1);
			currentIdx = intent.getIntExtra(SELECTED_SERIAL_CUR_IDX, 0);
			markSerial = intent.getBooleanExtra(SELECTED_SERIAL_MARK, false);
			//advance to the page after the current one, if there is one
			if ( currentIdx < maxIdx ) currentIdx++;
		} else {
			// Restored state is not advanced again, so recreation stays on the page being read.
			serialSlug = savedInstanceState.getString(SELECTED_SERIAL_SLUG);
			currentUrl = savedInstanceState.getString(SELECTED_SERIAL_URL);
			maxIdx = savedInstanceState.getInt(SELECTED_SERIAL_MAX_IDX, 1);
			currentIdx = savedInstanceState.getInt(SELECTED_SERIAL_CUR_IDX, 0);
			markSerial = savedInstanceState.getBoolean(SELECTED_SERIAL_MARK, false);
			
		}
		
		//set up web view to show current page
		serialPage = (SerialWebView)findViewById(R.id.web_view_read_serial);
		// The listener's onFling calls prevPage or nextPage, so horizontal swipes turn pages.
		serialPage.setWebViewClient(new SerialWebViewClient());
		serialPage.setGestureDetector(new GestureDetector(this, new SerialGestureListener()));
		
		//support zoom by pinching along with the default zoom buttons built in the page
		// pinch to zoom support
		serialPage.getSettings().setLoadWithOverviewMode(true);
		serialPage.getSettings().setUseWideViewPort(true);
		serialPage.getSettings().setSupportZoom(true);
		serialPage.getSettings().setBuiltInZoomControls(true);
		serialPage.getSettings().setJavaScriptEnabled(true);
		// setDisplayZoomControls exists only from API 11; the SuppressLint on onCreate covers this
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // added in API 11
			serialPage.getSettings().setDisplayZoomControls(false);
		}
		
		//handle to the progress bar layout
		loadView = findViewById(R.id.read_serial_progress_container);
		
		//set up ui controls
		nextBtn = (ImageButton)findViewById(R.id.buttonReadSerialNext);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPage();					
			}
			
		});

		prevBtn = (ImageButton)findViewById(R.id.buttonReadSerialPrev);
		prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prevPage();
			}
		});

		firstBtn = (ImageButton)findViewById(R.id.button_read_serial_first);
		firstBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPageNumber(1);
			}
		});

		lastBtn = (ImageButton)findViewById(R.id.button_read_serial_last);
		lastBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPageNumber(maxIdx);
			}
		});
		addBtn = (ImageButton)findViewById(R.id.button_read_serial_add);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set before marking so later idx requests and finished page loads also carry the
				// mark.
				markSerial = true;
				markCurrentSerial();
				// Disabled so the button cannot send the same mark twice.
				addBtn.setEnabled(false);
				Toast.makeText(getApplicationContext(), R.string.read_serial_added_toast, Toast.LENGTH_SHORT).show();
			}
		});
		
		//Enable add button only if the serial is not already marked,
		//and only for logged-in user
		if (markSerial || !((DraraNoApplication) getApplication()).isLoggedIn()) {
			addBtn.setEnabled(false);
		} else {
			addBtn.setEnabled(true);
		}
		
		//init text views
		currPageText = (TextView)findViewById(R.id.text_view_curr_page);
		maxPageText = (TextView)findViewById(R.id.text_view_max_page);
		maxPageText.setText(Integer.toString(maxIdx));
		
		// Starts the request for the first page shown. Out-of-range values return early, leaving
		// the page text and buttons unset.
		setPageNumber(currentIdx);
		
		Log.d(TAG, "onCreate");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Uses the same keys as the intent extras, so onCreate reads either source by the same
		// names.
		outState.putString(SELECTED_SERIAL_SLUG, serialSlug);
		outState.putString(SELECTED_SERIAL_URL, currentUrl);
		outState.putInt(SELECTED_SERIAL_MAX_IDX, maxIdx);
		outState.putInt(SELECTED_SERIAL_CUR_IDX, currentIdx);
		outState.putBoolean(SELECTED_SERIAL_MARK, markSerial);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the last known URL, which the idx task may replace once it finishes.
		serialPage.loadUrl(currentUrl);
		Log.d(TAG, "onResume, url: " + currentUrl);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Writes into this activity's own intent, so a later getIntent() sees the page last
		// reached.
		Intent intent = getIntent(); // gets the previously created intent
		intent.putExtra(SELECTED_SERIAL_URL, currentUrl);
		intent.putExtra(SELECTED_SERIAL_CUR_IDX, currentIdx);
		Log.d(TAG, "onPause");
	}
	
	private void nextPage() {
		setPageNumber(currentIdx+1);
		Log.d(TAG,"nextPage, next: URL = " + currentUrl);
	}
	
	private void prevPage() {
		setPageNumber(currentIdx-1);
		Log.d(TAG,"prevPage, prev: URL = " + currentUrl);
	}
	
	private void setPageNumber(int newPageNumber) {
		
		// Out-of-range requests are ignored, so next on the last page or prev on page 1 does
		// nothing.
		if (newPageNumber < 1 || newPageNumber > maxIdx) return;
		currentIdx = newPageNumber;
		// A cancelled AsyncTask skips onPostExecute, so a slower earlier answer cannot overwrite
		// the newer page's URL.
		if (downloadTask != null)
			downloadTask.cancel(true);
		serialPage.stopLoading();
		// The spinner stays until SerialWebViewClient.onPageStarted, or a failed request, swaps it
		// back.
		loadView.setVisibility(View.VISIBLE); //hide the serialPage, show the progress ui
		serialPage.setVisibility(View.INVISIBLE);
		String url = IDX_URL_PREFIX + "slug=" + serialSlug + "&idx=" + currentIdx + "&mark=";
		if (markSerial) url = url.concat("true"); else url = url.concat("false");
		downloadTask = new DownloadUrl(this);
		downloadTask.execute(url);
		
		currPageText.setText(Integer.toString(currentIdx));
		
		// On page 1, prev and first are disabled. On maxIdx, next and last are disabled. When
		// maxIdx is 1, all four are off.
		boolean enableButton = false;
		if (newPageNumber > 1) enableButton = true;
		prevBtn.setEnabled(enableButton);
		firstBtn.setEnabled(enableButton);
		
		enableButton = false;
		if (newPageNumber < maxIdx) enableButton = true;
		lastBtn.setEnabled(enableButton);
		nextBtn.setEnabled(enableButton);
	}
	
	/**
	 * This is the only place currentUrl changes after onCreate; onResume and onPause rely on it.
	 */
	private void loadSerialPage(String url) {
		currentUrl = url;
		Log.d(TAG,"currentUrl = " + currentUrl);
		serialPage.loadUrl(currentUrl);
	}
	
	private void markCurrentSerial () {
		// For example, slug "abc" at page 7 gives ".../marked/abc/7/".
		String url= "https://www.comic-rocket.com/api/1/marked/" + serialSlug + "/" + currentIdx + "/";
		MarkSerialTask markTask = new MarkSerialTask(this);
		markTask.execute(url);
		((DraraNoApplication) getApplication()).setMarkedSerialsInvalid();
	}

	private class SerialWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Swaps the spinner for the web view as soon as the new page starts loading.
			serialPage.clearView();
			loadView.setVisibility(View.GONE); //hide the spinner progress bar
			serialPage.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// While the serial is marked, every finished load also reports the current page.
			if (markSerial)
				markCurrentSerial();
			super.onPageFinished(view, url);
		}
	}
	
	private class SerialGestureListener extends GestureDetector.SimpleOnGestureListener {
		float mag(float x, float y) {
			return (float) Math.sqrt(x*x + y*y);
		}
		@Override 
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			//how far did the finger move during a fling?
			DisplayMetrics metrics = new DisplayMetrics();
			// Portrait needs a horizontal travel of 75% of the screen width, e.g. 540 px on a 720
			// px screen; landscape needs 50%. Returning false leaves the event unconsumed.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float dx = Math.abs(e1.getX() - e2.getX());
			if (metrics.heightPixels > metrics.widthPixels) { //portrait
				//It's a wide page, and your finger needs to move substantially.
				if (dx  < 0.75 * metrics.widthPixels) return false;
			} else {
				//Landscape mode, so finger has to cover half of the page.
				if (dx  < 0.5 * metrics.widthPixels) return false;
			}
			float dy = Math.abs(e1.getY() - e2.getY());
			//if finger moved too vertically, we are rejecting this.
			if (dy > dx / 3.0f) return false;
			//if the fling was too slow, reject.
			if (mag(velocityX, velocityY) < mag(dx, dy) ) return false; 
			//now we know that the user flinged, and moved along X direction
			if ( e1.getX() < e2.getX()) {
				prevPage(); //page flow, not finger cursor movement.
			} else {
				nextPage();	
			}
			return true;
		}
	}
	
	private class DownloadUrl extends AsyncTask<String, Void, String> {
		Context context;
		public DownloadUrl (Context context) {
			this.context = context;
		}
		@Override
		protected String doInBackground(String... url) {
			// Stays null when the connection fails, the response can't be parsed or the task was
			// cancelled before parsing.
			String responseStr = null; //the returned http response string
			String resultUrl = null; //the result of parsing of responseStr
			HttpConnectionHelper conn = new HttpConnectionHelper(context);
			if (conn.connect(url[0])) {
				responseStr = conn.getInputString();
				conn.disconnect();
				// Parsing is skipped because a newer request has replaced this one.
				if (! isCancelled()) {
					resultUrl = ParseServerResponse.urlFromIdxRequest(responseStr);
				}
			} else {
				// The alert is a fragment transaction, so it is shown from the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogFragment noConnFrag = new NetworkErrorFragment();
						noConnFrag.show(getSupportFragmentManager(), "read_serial_no_connection");
					}
				});
			}
			return resultUrl;
		}
		@Override
		protected void onPostExecute(String result) {
			// A failed request keeps the last URL, and the web view comes back in place of the
			// spinner.
			if (result != null) {
				loadSerialPage(result);
			} else {
				loadView.setVisibility(View.GONE);
				serialPage.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private class MarkSerialTask extends AsyncTask<String, Void, Void> {
		Context context;
		public MarkSerialTask(Context context) {
			this.context = context;
		}
		@Override
		protected Void doInBackground(String... url) {
			HttpConnectionHelper conn = new HttpConnectionHelper(context);
			if (conn.connect(url[0])) {
				// The body is read and dropped; the request itself records the mark.
				conn.getInputString();
				conn.disconnect();
			} else {
				// The alert is a fragment transaction, so it is shown from the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogFragment noConnFrag = new NetworkErrorFragment();
						noConnFrag.show(getSupportFragmentManager(), "read_serial_no_connection");
					}
				});
			}
			return null;
		}
	}
}
