package com.drarano.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.drarano.stub.ComicServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test against a fresh stand-in comic server, with the app started from its manifest. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ComicServer server;
	protected DraraNoApplication app;

	@Before
	public void startServer() throws Exception {
		server = ComicServer.start();
		app = (DraraNoApplication) RuntimeEnvironment.getApplication();
		settle(); // the start's login check, which may have run before the server
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Waits for every AsyncTask started so far and runs what they hand to the main thread. */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Posts the login form as the login page's WebView would, keeping the cookie it gets. */
	protected static String postLogin(String password) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ComicServer.HOST + "/login").openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.setDoOutput(true);
		conn.getOutputStream().write(("username=reader&password=" + password + "&next=/api/1/marked/").getBytes());
		String cookie = conn.getHeaderField("Set-Cookie");
		if (cookie != null) CookieManager.getInstance().setCookie(ComicServer.HOST + "/", cookie);
		return conn.getHeaderField("Location");
	}

	/** Logs in and restarts the app's login check, as a start with a live session would. */
	protected void logIn() throws Exception {
		postLogin("panels");
		app.onCreate();
		settle();
	}

	/** Asks the stand-in for a URL with the session cookie; gives the response code. */
	protected static int get(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ComicServer.HOST + path).openConnection();
		conn.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(ComicServer.HOST + "/"));
		return conn.getResponseCode();
	}

	/** Shows a tab of a tabbed activity and gives its fragment's list once loaded. */
	protected static ListView tab(FragmentActivity activity, int index, String tag) throws InterruptedException {
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		settle();
		return ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
	}

	/** The names of the serials a list shows, each followed by ";". */
	protected static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			names.append(((ContentValues) list.getItemAtPosition(i)).getAsString("name")).append(';');
		}
		return names.toString();
	}
}
