package com.drarano.androidapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android's launcher would, against the stand-in comic server, and prints what
 * its main screen shows. Run with the README's start command; it is not part of the test run.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		settle();
		System.out.println("Application: " + app.getClass().getName() + ", logged in: " + app.isLoggedIn());
		System.out.println("Screen: " + main.getTitle());
		print(main.getWindow().getDecorView());
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery_featured);
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			System.out.println("  featured: " + ((ContentValues) gallery.getItemAtPosition(i)).getAsString("name"));
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup && !(view instanceof Gallery)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
