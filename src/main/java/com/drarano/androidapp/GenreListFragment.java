package com.drarano.androidapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the genre list fetched from the server. The hosting activity must implement
 * OnGenreSelected; onAttach enforces this.
 */
public class GenreListFragment extends ListFragment {
	
	interface OnGenreSelected {
		public void onGenreSelected(Map<String, String> selectedGenre);
	}
	
	private static final String TAG = GenreListFragment.class.getSimpleName();
	private QueryGenresTask serverQuery;
	private boolean queryCompleted;
	private OnGenreSelected listener;
	private View progressCont;
	private View listCont;
	private boolean listShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_serial_list, container, false);
		listCont = rootView.findViewById(R.id.list_container);
		progressCont = rootView.findViewById(R.id.progress_container);
		
		// Starts as true so that the first setListShown(false) from onPreExecute switches to the
		// progress view.
		listShown = true;
		// The fragment instance survives activity recreation, so the adapter and queryCompleted
		// are kept across rotation.
		setRetainInstance(true);
		Log.d(TAG, "onCreateView");
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The cast fails at attach time rather than on the first click, and the message names
			// the activity.
			listener = (OnGenreSelected) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnGenreSelected interface");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Saved state says the genres were loaded once. onResume still fetches them while no
		// adapter holds them, as after the process was killed.
		if (savedInstanceState == null) {
			queryCompleted = false;
		} else {
			queryCompleted = true;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches only until a result arrives. onPostExecute sets queryCompleted, and later
		// resumes keep the current adapter.
		if (!queryCompleted || getListAdapter() == null) {
			serverQuery = new QueryGenresTask(getActivity());
			serverQuery.execute(DraraNoApplication.GENRE_LIST_API_CALL);
		}
		Log.d(TAG, "onResume");
	}
	
	@Override
	public void onDestroy() {
		// A cancelled AsyncTask does not run onPostExecute, so a destroyed fragment is never
		// touched.
		if (serverQuery != null) {
			serverQuery.cancel(true);
			serverQuery = null;
		}
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	@SuppressWarnings("unchecked")
		Map<String, String> genre = (Map<String, String>) l.getItemAtPosition(position);
		listener.onGenreSelected(genre);
    	Log.d(TAG, "onListItemClick");
    }
    
	/**
	 * Swaps between the progress and list containers. It does nothing when already in the
	 * requested state, so repeated calls don't restart the animations.
	 */
	public void setListShown(boolean shown, boolean animate) {
		if (listShown != shown) {
			listShown = shown;
			if (shown) {
				if (animate) {
					progressCont.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_out));
					listCont.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_in));
				}
				progressCont.setVisibility(View.GONE);
				listCont.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					progressCont.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_in));
					listCont.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_out));
				}
				progressCont.setVisibility(View.VISIBLE);
				listCont.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Control whether the list is being displayed. You can make it not
	 * displayed if you are waiting for the initial data to show in it. During
	 * this time an indeterminant progress indicator will be shown instead.
	 * 
	 * @param shown
	 *            If true, the list view is shown; if false, the progress
	 *            indicator. The initial value is true.
	 */
	@Override
	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	/**
	 * Like {@link #setListShown(boolean)}, but no animation is used when
	 * transitioning from the previous state.
	 */
	@Override
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}
	
    /**
     *  Create an AsyncTask to query the server to get a list of all the genres.
     */
	private class QueryGenresTask extends AsyncTask<String, Void, List<Map<String, String>>> {

		Context context;

		public QueryGenresTask(Context context) {
			this.context = context;
		}

		@Override
		protected List<Map<String, String>> doInBackground(String... urlStr) {
			HttpConnectionHelper conn = new HttpConnectionHelper(context);
			List<Map<String, String>> genres;
			
			if (conn.connect(urlStr[0])) {
				String response = conn.getInputString();
				conn.disconnect();
				genres = ParseServerResponse.genresFromListRequest(response);
			} else {
				// The alert is a fragment transaction, so it is shown from the main thread, and
				// only while this fragment is still attached.
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							DialogFragment noConnFrag = new NetworkErrorFragment();
							noConnFrag.show(getFragmentManager(), "genre_list_no_connection");
						}
					}
				});
			    // On connection failure an empty list is returned, not null. onPostExecute then
			    // installs an empty adapter and marks the query completed.
			    genres = new ArrayList<Map<String, String>>();
			}
			
			return genres;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			setListShown(true);
			
			// A null result means the response failed to parse. queryCompleted stays false, so the
			// next onResume retries.
			if (result != null) {
				// The "name" value of each map fills the row's text view.
				String[] from = {"name"};
				int[] to = {R.id.text_view_genre_row};
				ListAdapter adapter = new SimpleAdapter(getActivity(), result, R.layout.row_genre_list, from, to);
				setListAdapter(adapter);
				queryCompleted = true;
				Log.d(TAG, "onPostExecute");
			}
		}
		
		@Override
		protected void onPreExecute() {
			setListShown(false);
			Log.d(TAG, "onPreExecute");
		}
	}
}
