package com.drarano.androidapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BannerTextView extends TextView {

	static final float BANNER_ASPECT_RATIO = 7.8f; // height is 1/7.8 the width for banners

	public BannerTextView(Context context) {
		super(context);
	}
	
	public BannerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BannerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Set the size of the banner text view to preserve the aspect ratio of the banner but also adapt to line breaks.
		// Padding is added on top of the banner-proportioned height.
		int padTop = getPaddingTop();
		int padBottom = getPaddingBottom();
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Only ever enlarges: when wrapped text and padding are already taller than width / 7.8
		// plus padding, the height measured by super is kept.
		if (height < Math.ceil(width / BANNER_ASPECT_RATIO) + padTop + padBottom) {
			// Rounds up so the banner is never short, e.g. width 400 gives 51.28, so 52 px before
			// padding.
			int newHeight = (int)Math.ceil(width / BANNER_ASPECT_RATIO);
			newHeight += (padTop + padBottom);
			setMeasuredDimension(width, newHeight);
		}
	}

}
