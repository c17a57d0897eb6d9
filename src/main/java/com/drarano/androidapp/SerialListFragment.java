package com.drarano.androidapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SerialListFragment extends ListFragment {
	
	private OnSerialSelected listener;
	private String apiUrl;
	private List<ContentValues> serialList;
	private boolean queryCompleted;
	private boolean requestReturned;
	private Activity activity;
	private ServerQueryTask serverQuery;
	private BroadcastReceiver bcastReceiver;
	View progressCont;
	View listCont;
	boolean listShown;
	private DraraNoApplication crApp;
	private static final String TAG = SerialListFragment.class.getSimpleName();
	/**
	 * Prefixed with the class name to keep these keys distinct in the saved state bundle.
	 */
	private static final String QUERY_COMPLETED_FLAG = TAG + "QUERY_COMPLETED_FLAG";
	private static final String REQUEST_RETURNED_FLAG = TAG + "REQUEST_RETURNED_FLAG";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = activity;
		
		try {
			listener = (OnSerialSelected) activity;
		}
		catch( ClassCastException e ){
			throw new ClassCastException(activity.toString() + " must implement OnSerialSelected interface");
		}
		
		crApp = ((DraraNoApplication) activity.getApplication());
	}
	
    /**
	 * Container Activity must implement callback to notify
	 * when user selects serial from list
	 */
	public interface OnSerialSelected {
		public void onSerialSelected(ContentValues serialValues, boolean serialMarked);
		public void onSerialLongClick(ContentValues valObj);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// On a restore, the flags let onResume skip the server query when both are already set and
		// the retained list is still held.
		if(savedInstanceState == null) {
		    queryCompleted = false;
	        requestReturned = false;
		}
		else {
		    queryCompleted = savedInstanceState.getBoolean(QUERY_COMPLETED_FLAG);
		    requestReturned = savedInstanceState.getBoolean(REQUEST_RETURNED_FLAG);
		}
		
        bcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Redraw the list so updates to the marked serials are shown
                localSetListAdapter();
                Log.d(TAG, "onReceive: got the intent");
            }
        };
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_serial_list, container, false);
		listCont = root.findViewById(R.id.list_container);
		progressCont = root.findViewById(R.id.progress_container);
		// Starts true so that the first setListShown(false) switches to the progress view;
		// setListShown ignores calls that don't change the state.
		listShown = true;
		// The retained instance keeps serialList, the flags and the running query across activity
		// recreation.
		setRetainInstance(true);
		Log.d(TAG, "onCreateView");
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// This fragment is used in multiple activities
		if( activity instanceof BaseTabbedActivity ){
			apiUrl = this.getArguments().getString("com.drarano.androidapp.BaseTabbedActivity.API_CALL_URL");
		}
		else if( activity instanceof SearchActivity ){
			apiUrl = ((SearchActivity) activity).getQueryUrl();
		}
		else {
			Log.e(TAG, "onAttach: Failed to get URL for API query");
		}
		
		// The list view is only available once the fragment's view exists
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				ContentValues valObj = (ContentValues) av.getItemAtPosition(pos);
				listener.onSerialLongClick(valObj);
				Log.d(TAG, "onItemLongClick");
				return true;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Listener for broadcast
		LocalBroadcastManager.getInstance(activity).registerReceiver( bcastReceiver, new IntentFilter(DraraNoApplication.MARKED_SERIALS_UPDATE) );
		// Check if marked serials are valid, and if not update them
		if( apiUrl.equals(DraraNoApplication.ALL_MARKED_COMICS_API_CALL) || apiUrl.equals(DraraNoApplication.NEW_PAGES_API_CALL) ){
		    if( !crApp.markedSerialsValid() ){
                setListShown(false);
                crApp.updateMarkedSerials();
		    }
		    else
		        localSetListAdapter();
		}
		else {
		    // Query server if we haven't already
		    if( serialList == null || !(queryCompleted && requestReturned) ){
                queryCompleted = false;
                requestReturned = false;
                serverQuery = new ServerQueryTask(activity);
                serverQuery.execute(apiUrl);
    			setListShown(false);
		    }
	        // Other lists also need valid marked serials, because localSetListAdapter merges
	        // reading positions into the results and builds nothing until both are ready.
	        if( !crApp.markedSerialsValid() ){
	            setListShown(false);
	            crApp.updateMarkedSerials();
	        }
            Log.d(TAG, "onResume");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(bcastReceiver);
		
		Log.d(TAG, "onPause");
	}
	
	@Override
	public void onDestroy() {
        if( serverQuery != null ){
            // The query result is not needed once the fragment is gone
            serverQuery.cancel(true);
            serverQuery = null;
        }		
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    outState.putBoolean(QUERY_COMPLETED_FLAG, queryCompleted);
	    outState.putBoolean(REQUEST_RETURNED_FLAG, requestReturned);
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Send selected serial and whether it is marked back to Activity
		ContentValues serialValues = ( ContentValues) l.getItemAtPosition(position);
		ContentValues markedValues = crApp.getMarkedSerial( serialValues.getAsString("slug") );
		// A serial counts as marked when the application holds a marked entry for its slug.
		boolean markedSerial = ( markedValues != null );
		listener.onSerialSelected(serialValues, markedSerial);
		Log.d(TAG, "onListItemClick");
	}
	
	/*
	 *  The listadapter is instantiated when the results
	 *  of the asynchronous server query are returned.
	 */
	private class ServerQueryTask extends AsyncTask<String, Void, List<ContentValues>> {
		
		Context context;
		
		public ServerQueryTask(Context context){
			this.context = context;
		}

		@Override
		protected List<ContentValues> doInBackground(String... urlStr) {
		    List<ContentValues> retList;
			HttpConnectionHelper conn = new HttpConnectionHelper(context);
            if( conn.connect(urlStr[0]) ){
                String returnString = conn.getInputString();
                retList = ParseServerResponse.serialDataFromListRequest( returnString );
                conn.disconnect();
                // Stays false when the connection fails, so the next onResume queries again.
                if(!requestReturned) requestReturned = true;
            }
            else {
                // The alert is a fragment transaction, so it is shown from the main thread, and
                // only while this fragment is still attached.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            DialogFragment noConnFrag = new NetworkErrorFragment();
                            noConnFrag.show(getFragmentManager(),"serial_list_no_connection");
                        }
                    }
                });
                // An empty list still reaches onPostExecute and replaces the progress view with an
                // empty list.
                retList = new ArrayList<ContentValues>();
            }
			return retList;
		}
		
		/*
		 *  Called when doInBackground is finished, retList is
		 *  return value from that function, a List<ContentValues>.
		 */
		protected void onPostExecute( List<ContentValues> retList ) {
			// Results that are null or belong to a cancelled task are dropped, leaving the current
			// list as it is.
			if( retList != null && !isCancelled()){
			    serialList = retList;
	            queryCompleted = true;
			    localSetListAdapter();
				Log.d(TAG, "onPostExecute");
			}
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute");
		}
	}
	
	// Builds the list adapter from the marked serials or from the
	// server query results merged with the marked serials
	private void localSetListAdapter(){
	    ListAdapter listAdapter;
        // Nothing is built while the marked serials are invalid, so the progress view stays until
        // the update broadcast triggers another call.
        if( (apiUrl.equals(DraraNoApplication.ALL_MARKED_COMICS_API_CALL) || apiUrl.equals(DraraNoApplication.NEW_PAGES_API_CALL)) && crApp.markedSerialsValid() ){
            // Show marked serials
            List<ContentValues> markedSerials = crApp.getAllMarkedSerials();
            // Only keep serials that still have unread pages
            if(apiUrl.equals(DraraNoApplication.NEW_PAGES_API_CALL)){
                serialList = new ArrayList<ContentValues>();
                for(ContentValues mark : markedSerials) {
                    // For example, idx 5 with max_idx 12 is kept, and idx 12 with max_idx 12 is
                    // dropped.
                    if(mark.getAsInteger("idx") < mark.getAsInteger("max_idx"))
                        serialList.add(mark);
                }
            }
            else {
                serialList = markedSerials;
            }
            listAdapter = new SerialListAdapter( getActivity(), serialList);
            setListAdapter(listAdapter);
            setListShown(true);
        }
        // Query for all serials
        else if( queryCompleted && crApp.markedSerialsValid() ){
            for(ContentValues serial : serialList) {
                ContentValues mark = crApp.getMarkedSerial(serial.getAsString("slug"));
                if(mark != null) {
                    // Entries are changed in place, so the user's reading position and uri replace
                    // the server values, and repeated merges overwrite the same keys.
                    serial.put("idx", mark.getAsInteger("idx"));
                    serial.put("uri", mark.getAsString("uri"));
                }
            }
            listAdapter = new SerialListAdapter( getActivity(), serialList);
            setListAdapter(listAdapter);
            setListShown(true);
		}
	}
	
	public void setApiUrl(String url) {
		apiUrl = url;
		Log.d(TAG, "setApiUrl");
	}
	
    /*
     * Switches between the list and the progress indicator
     */
    public void setListShown(boolean shown, boolean animate) {
        // Calls that don't change the state do nothing, so repeated calls don't restart the fade
        // animations.
        if(listShown != shown) {
            listShown = shown;
            if(shown) {
                // Show the list, do list-appropriate animations and views
                if(animate) {
                    progressCont.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                    listCont.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                }
                progressCont.setVisibility(View.GONE);
                listCont.setVisibility(View.VISIBLE);
            }
            else {
                // Show the progress indicator
                if(animate) {
                    progressCont.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                    listCont.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                }
                progressCont.setVisibility(View.VISIBLE);
                listCont.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /*
     * Switches between list and progress indicator with animation
     */
    @Override
    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }
    
    /*
     * Switches between list and progress indicator without animation
     */
    @Override
    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }
}
