package com.drarano.androidapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that also hands its touch events to a gesture detector, so that a fling can turn the
 * page.
 */
public class SerialWebView extends WebView {

	private GestureDetector gestureDetector;

	public SerialWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector detector) {
		gestureDetector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The web view gets every event too, so scrolling and zooming keep working.
		boolean handled = gestureDetector != null && gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event) || handled;
	}
}
