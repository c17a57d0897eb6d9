/*
 * Supplies gallery views for featured serials, each showing a progress container until the
 * serial's logo is ready. The list is held by reference from the caller, so count and items follow
 * any in-place refill. Logos are kept in an LruCache keyed by logo URL; since sizes are not
 * overridden, it holds up to 20 entries. A cache hit sets the image at once; a miss starts a
 * DownloadFeatureImage task that fetches in the background, caches a successful image, and swaps
 * the progress view for the image on the UI thread. FeatureView carries the serial, inflated view
 * and drawable between getView and that task.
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
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class FeaturedImageAdapter extends BaseAdapter {

	private static final String TAG = FeaturedImageAdapter.class.getSimpleName();
	
	private Context context;
	private List<ContentValues> features;
	private LayoutInflater inflater;
	private LruCache<String, Drawable> logoCache;
	
	public FeaturedImageAdapter(Context context, List<ContentValues> featureList) {
		this.context = context;
		features = featureList;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        logoCache = new LruCache<String, Drawable>(20);
        Log.d(TAG, "FeaturedImageAdapter");
	}
	
	@Override
	public int getCount() {
		return features.size();
	}

	@Override
	public ContentValues getItem(int position) {
		return features.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		// convertView is ignored: every call inflates a new view, so a logo not yet cached is
		// fetched again each time its position is drawn.
		FeatureView fv = new FeatureView();
		fv.serial = getItem(index);
		fv.view = inflater.inflate(R.layout.image_featured_gallery, viewGroup, false);
		ImageView imgView = ((ImageView)(fv.view.findViewById(R.id.image_view_feature)));
		imgView.setBackgroundColor(context.getResources().getColor(R.color.dark_gray));
		// Padding values are raw pixels.
		imgView.setPadding(16, 16, 16, 16);
		View listCont = fv.view.findViewById(R.id.image_container);
		View progressCont = fv.view.findViewById(R.id.progress_container);
		// Each new view starts in the loading state: progress fades in while the image container
		// fades out.
		progressCont.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
		listCont.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
		progressCont.setVisibility(View.VISIBLE);
    	listCont.setVisibility(View.INVISIBLE);

		// LruCache does not accept null keys, so features without a logo skip the cache lookup
		if (fv.serial.getAsString("logo") != null && logoCache.get(fv.serial.getAsString("logo")) != null) {
			fv.img = logoCache.get(fv.serial.getAsString("logo"));
			setImage(fv);
		} else {
			new DownloadFeatureImage(context).execute(fv);
		}

		return fv.view;
	}
	
	private void setImage(final FeatureView fv) {
		final ImageView imgView = ((ImageView)(fv.view.findViewById(R.id.image_view_feature)));
		// With a null drawable, from a missing logo or a failed download, the dark gray background
		// stays, but the container is still revealed.
		if (fv.img != null) {
			imgView.setImageDrawable(fv.img);
		}
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		final View listCont = fv.view.findViewById(R.id.image_container);
		final View progressCont = fv.view.findViewById(R.id.progress_container);
		progressCont.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
		listCont.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
		progressCont.setVisibility(View.GONE);
    	listCont.setVisibility(View.VISIBLE);
	}

	// Download the featured logo image
	// ------------------------------------------------------------------
	private class DownloadFeatureImage extends AsyncTask<FeatureView, Void, FeatureView> {
		
		Context context;
		
		public DownloadFeatureImage(Context context) {
			this.context = context;
		}
		
		@Override
		protected FeatureView doInBackground(FeatureView... featureViews) {
			Log.d(TAG, "doInBackground");
	    	HttpConnectionHelper connReq = new HttpConnectionHelper(context);
	    	final String urlStr = featureViews[0].serial.getAsString("logo");

	    	// Cleared first so that every early or failed path returns with no image.
	    	featureViews[0].img = null;
	    	// A missing or empty logo URL returns without any network access.
	    	if (urlStr == null || urlStr.equals("")) {
				return featureViews[0];
			}
				
    		if (connReq.connect(urlStr)) {
    			featureViews[0].img = connReq.getBitmapDrawable();
    			if (featureViews[0].img != null) {
    				// Only non-null images are cached, since LruCache rejects null values.
    				logoCache.put(urlStr, featureViews[0].img);
    			}
    			connReq.disconnect();
    		}
    		
	    	return featureViews[0];
		}

		@Override
		protected void onPostExecute(FeatureView fv) {
			Log.d(TAG, "onPostExecute");
			// onPostExecute runs on the UI thread, where changing the views is allowed.
			setImage(fv);
		}
	}
	
	/**
	 * Holder passed through the download task so its result finds the view it belongs to.
	 */
	private class FeatureView {
		Drawable img;
		ContentValues serial;
		View view;
	}
}
