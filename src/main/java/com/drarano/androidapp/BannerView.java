package com.drarano.androidapp;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// View for displaying information about a banner used in the banner rack
public class BannerView extends LinearLayout {

	/**
	 * None of these child views is assigned in this class, so they stay null until set from
	 * outside.
	 */
	ImageView imgView;
	TextView idx;
	TextView text;
	TextView maxIdx;
	ContentValues values; // Source serial data
	AsyncTask<BannerView, Void, BannerView> downloadTask; // The async task used to download the banner image
	Drawable bannerImg; // The downloaded banner image
	
	public BannerView(Context context) {
		super(context);
	}
	
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The three-argument LinearLayout constructor needs API 11; TargetApi only quiets the lint
	 * check and does not guard older devices.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AsyncTask<BannerView, Void, BannerView> getDownloadTask() {
		return downloadTask;
	}
	
	public void setDownloadTask(AsyncTask<BannerView, Void, BannerView> task) {
		downloadTask = task;
	}
	
	public ContentValues getSerialValues() {
		return values;
	}
	
	public void setSerialValues(ContentValues serial) {
		values = serial;
	}
	
	public Drawable getDrawable() {
		return bannerImg;
	}
	
	public void setDrawable(Drawable img) {
		bannerImg = img;
	}
}
