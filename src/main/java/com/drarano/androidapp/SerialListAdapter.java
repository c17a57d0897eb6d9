/*
 * Feeds a list view with one row per serial held as ContentValues, and picks a text-only or banner
 * layout for each row by whether its banner_url is empty. Both layouts are rooted in a BannerView,
 * which carries its serial, its banner drawable and its pending download task. Banners are kept in
 * one LRU cache shared by all rows and keyed by URL. On a cache miss, a DownloadBanner task
 * fetches the image, caches it and, unless cancelled, passes the row to setImage on the UI thread.
 * setImage hides the name text and shows the image in its place.
 */
package com.drarano.androidapp;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter to use to display list of serials
 */
public class SerialListAdapter extends BaseAdapter {
	
	private static final String TAG = SerialListAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private List<ContentValues> serials;
	private Context context;
	private LruCache<String, Drawable> bannerCache;
    private static final int TEXT_VIEW = 0;
    private static final int BANNER_VIEW = 1;
	
	public SerialListAdapter( Context context, List<ContentValues> serials ){
		this.context = context;
		this.serials = serials;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// LruCache's default sizeOf counts each entry as 1, so this holds at most 20 banners; the
		// least recently used one is dropped when a 21st is added.
		bannerCache = new LruCache<String, Drawable>(20);
		Log.d(TAG, "SerialListAdapter");
	}
	
	@Override
	public int getCount() {
		return serials.size();
	}

	@Override
	public ContentValues getItem(int position) {
		return serials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (TEXT_VIEW 0,
        // BANNER_VIEW 1), so the list only recycles a row into a position that uses the same
        // layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a serial with banner_url "" gets type 0 and the plain layout, while any
        // other URL gets type 1 and the banner layout.
        return serials.get(position).getAsString("banner_url").equals("") ? TEXT_VIEW : BANNER_VIEW;
    }

	// Inflate row layout and get text from name field for display in list
	@Override
	public BannerView getView(int position, View convertView, ViewGroup parent) {
		BannerView bannerView;
		ContentValues serial = getItem(position);
		if( convertView == null ){
			// inflate a view to use for the listview rows
		    if(getItemViewType(position) == TEXT_VIEW) {
		        bannerView = (BannerView) inflater.inflate(R.layout.row_serial_list, parent, false);
                bindTextRow(bannerView, serial);
		    }
		    else {
		        bannerView = (BannerView) inflater.inflate(R.layout.row_serial_list_banner, parent, false);
		        bindBannerRow(bannerView, serial);
		    }
		}
		else {
		    // The cast holds because recycling is per view type and both inflated layouts are
		    // BannerViews.
		    bannerView = (BannerView) convertView;
	        // We are in a recycle, so clear as necessary
	        if(getItemViewType(position) == TEXT_VIEW) {
	            bindTextRow(bannerView, serial);
	        }
	        else {
	            bindBannerRow(bannerView, serial);
	        }
		}
		return bannerView;
	}
	
	private void bindTextRow(BannerView bannerView, ContentValues serial) {
        TextView text = (TextView) bannerView.findViewById(R.id.textViewSerialRow);
        text.setText( serial.getAsString("name") );
        TextView idxText = (TextView) bannerView.findViewById(R.id.row_serial_list_idx);
        idxText.setText( serial.getAsString("idx") );
        TextView maxIdxText = (TextView) bannerView.findViewById(R.id.row_serial_list_max_idx);
        maxIdxText.setText( serial.getAsString("max_idx") );
	}
	
	private void bindBannerRow(BannerView bannerView, ContentValues serial) {
	    TextView textView = (TextView) bannerView.findViewById(R.id.text_view_row_banner_text);
	    textView.setText( serial.getAsString("name") );
	    // A recycled banner row may have had its text hidden by setImage, so it is made visible
	    // again and the image is hidden until this serial's banner is ready.
	    textView.setVisibility(View.VISIBLE);
        textView = (TextView) bannerView.findViewById(R.id.row_serial_list_banner_idx);
        textView.setText( serial.getAsString("idx") );
        textView = (TextView) bannerView.findViewById(R.id.row_serial_list_banner_max_idx);
        textView.setText( serial.getAsString("max_idx") );
        bannerView.findViewById(R.id.image_view_row_banner).setVisibility(View.GONE);
        // The download task reads banner_url from these stored values, so this must come before
        // the task is started.
        bannerView.setSerialValues(serial);
        // Cancel any existing task for this recycled view
        if( bannerView.getDownloadTask() != null ){
            // If the old task were left running, it could later put the previous serial's banner
            // on this row.
            bannerView.getDownloadTask().cancel(true);
            bannerView.setDownloadTask(null);
        }
        // Is it already cached?
        if( bannerCache.get(serial.getAsString("banner_url")) != null ){
            bannerView.setDrawable( bannerCache.get(serial.getAsString("banner_url")) );
            setImage(bannerView);
        }
        // Not in cache, launch task to download
        else {
            DownloadBanner db = new DownloadBanner(context);
            bannerView.setDownloadTask(db);
            // The task keeps a reference to the row and updates it when the download completes.
            db.execute(bannerView);
        }
	}
	
	private class DownloadBanner extends AsyncTask<BannerView, Void, BannerView> {
		
		Context context;
		
		public DownloadBanner(Context context){
			this.context = context;
		}

		@Override
		protected BannerView doInBackground(BannerView... bannerView) {
			BannerView retView = null;
			HttpConnectionHelper urlConn = new HttpConnectionHelper( context );
			// This is the serial stored by setSerialValues when the row was bound.
			String bannerURL = bannerView[0].values.getAsString("banner_url");
			
			if( bannerURL != null && !bannerURL.equals("") ){
                if( urlConn.connect(bannerURL) ){
                    Drawable banner = urlConn.getBitmapDrawable();
                    urlConn.disconnect();
                    // The banner is cached even when the task was cancelled, so a later bind with
                    // the same URL finds it without downloading again.
                    bannerCache.put(bannerURL, banner);
                    // A cancelled task's row now shows another serial, so its banner stays out.
                    if( !isCancelled() ){
                        bannerView[0].setDrawable( banner );
                        retView = bannerView[0];
                    }
                }
			}
			// This is null when the URL is empty, the connection fails or the task was cancelled;
			// onPostExecute then leaves the row unchanged.
			return retView;
		}
		
		/**
		 * Runs on the UI thread, and only for tasks that were not cancelled.
		 */
		protected void onPostExecute( BannerView bannerView ) {
		    if( bannerView != null ){
                setImage(bannerView);
                Log.d(TAG, "onPostExecute");
		    }
		}
		
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute");
		}
	}
	
	/**
	 * Used for both cache hits and finished downloads; it shows whatever drawable was last stored
	 * on the row.
	 */
	private void setImage( BannerView bannerView ){
	    if( bannerView != null ){
            BannerImageView bannerImgView = (BannerImageView) bannerView.findViewById(R.id.image_view_row_banner);
            bannerImgView.setImageDrawable( bannerView.getDrawable() );
            bannerImgView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) bannerView.findViewById(R.id.text_view_row_banner_text);
            textView.setVisibility(View.GONE);
	    }
        Log.d(TAG, "setImage");
	}
}
