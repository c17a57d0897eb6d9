/*
 * Builds a titled alert whose single OK button has no listener, so tapping it only closes the
 * dialog. Its title string is the one BrowseTest expects when Explore cannot reach the server.
 */
package com.drarano.androidapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Alert shown when a request can't reach the server.
 */
public class NetworkErrorFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.alert_title_no_network_conn)
				.setMessage(R.string.alert_detail_no_network_conn)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
