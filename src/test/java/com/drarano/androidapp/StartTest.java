/*
 * Checks that the app's launch intent resolves to MainEntryActivity and that, once Robolectric
 * builds that activity through setup() and settle() has run, the screen shows Read and Explore
 * buttons, a featured gallery of three items, and no logged-in user.
 */
package com.drarano.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.Gallery;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void launcherShowsTheMainScreen() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checked before the build below, so a different launcher activity fails here rather than
		// in the screen checks.
		assertEquals(MainEntryActivity.class.getName(), launch.getComponent().getClassName());
		MainEntryActivity main = Robolectric.buildActivity(MainEntryActivity.class, launch).setup().get();
		settle();
		assertEquals("Read", ((Button) main.findViewById(R.id.buttonRead)).getText().toString());
		assertEquals("Explore", ((Button) main.findViewById(R.id.buttonExplore)).getText().toString());
		assertEquals(3, ((Gallery) main.findViewById(R.id.gallery_featured)).getAdapter().getCount());
		assertFalse(app.isLoggedIn());
	}
}
