package com.drarano.androidapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for a serial's banner: its height is its width / BannerTextView.BANNER_ASPECT_RATIO,
 * the banner's shape, so a banner row is as tall as a text row.
 */
public class BannerImageView extends ImageView {

	public BannerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Rounded up like BannerTextView, so the two row types get the same height.
		setMeasuredDimension(width, (int) Math.ceil(width / BannerTextView.BANNER_ASPECT_RATIO));
	}
}
