/*
 * Shows featured serials in a horizontal Gallery. Creating the view builds an empty list, hands
 * that same list to a FeaturedImageAdapter, and starts a background download from the featured
 * API; when it finishes, the list is refilled in place and the adapter notified. A failed
 * connection shows a network error dialog and gives an empty list. Taps pass the clicked serial's
 * ContentValues to the host activity, which must implement OnFeatureSelected, as checked in
 * onAttach.
 */
package com.drarano.androidapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

public class FeaturedGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = FeaturedGalleryFragment.class.getSimpleName();
	
	private FeaturedImageAdapter adapter;
	private Activity activity;
	private Gallery gallery;
	private List<ContentValues> featuredList;
	private OnFeatureSelected listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_featured_gallery, container, false);

		// Configure the featured gallery
		gallery = (Gallery)rootView.findViewById(R.id.gallery_featured);
		// Each call to onCreateView makes a new list and adapter and starts a new download.
		featuredList = new ArrayList<ContentValues>();
		// The activity field is set in onAttach, which the fragment lifecycle runs before
		// onCreateView, so it is non-null here.
		adapter = new FeaturedImageAdapter(activity, featuredList);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(this);
		
		// Start download the featured data
		DownloadFeatured downloadTask = new DownloadFeatured(getActivity());
		// The URL is the domain constant followed by "api/1/featured/".
		downloadTask.execute(DraraNoApplication.COMIC_ROCKET_DOMAIN + "api/1/featured/");

		return rootView;
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // The cast fails at attach time with a clear message rather than at the first click.
            listener = (OnFeatureSelected)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFeatureSelected interface");
        }
        Log.d(TAG, "onAttach");
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemClick");
		// The gallery returns the adapter's item, a ContentValues from the featured list.
		ContentValues clickedFeature = (ContentValues)parent.getItemAtPosition(position);
		listener.onFeatureSelected(clickedFeature);
	}
	
	// Download the featured data
	// ------------------------------------------------------------------       
	private class DownloadFeatured extends AsyncTask<String, Void, List<ContentValues>> {

		Context context;
		
		public DownloadFeatured(Context context) {
			this.context = context;
		}
		
        @Override
        protected List<ContentValues> doInBackground(String... urlStr) {
        	HttpConnectionHelper connReq = new HttpConnectionHelper(context);
        	List<ContentValues> featuredSerials;
        	// Only the first URL passed to execute is used.
        	if (connReq.connect(urlStr[0])) {
        		String response = connReq.getInputString();
        		featuredSerials = ParseServerResponse.featuredDataFromListRequest(response);
        	} else {
        		// The alert is a fragment transaction, so it is shown from the main thread, and
        		// only while this fragment is still attached.
        		activity.runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				if (isAdded()) {
        					DialogFragment noConnFrag = new NetworkErrorFragment();
        					noConnFrag.show(getFragmentManager(), "featured_no_connection");
        				}
        			}
        		});
        		// If connection fails, provide an empty serial list
        		featuredSerials = new ArrayList<ContentValues>();
        	}
        	// disconnect runs on both paths, including after a failed connect.
        	connReq.disconnect();
        	return featuredSerials;
        }

        @Override
        protected void onPostExecute(List<ContentValues> featured) {
        	// Refills the same list the adapter holds instead of replacing it, so the adapter sees
        	// the new items after notifyDataSetChanged. A response that failed to parse (null)
        	// leaves it empty.
        	featuredList.clear();
        	if (featured != null) featuredList.addAll(featured);
        	adapter.notifyDataSetChanged();
        }
	}
	
    /**
     * Must be implemented by the hosting activity to receive the selected featured serial.
     */
    interface OnFeatureSelected {
        public void onFeatureSelected(ContentValues feature);
    }
}
