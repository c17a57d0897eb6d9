/*
 * Exercises account flows against the test ComicServer. These cover logging in by posting the
 * login form and keeping its cookie, the app's login check, the My Comics tabs built from marked
 * serials, and the reader's page turning and marking. Each test builds activities with Robolectric
 * and clicks views or menu items. It then calls settle so background requests and their
 * main-thread results finish. Finally it checks the next started activity, list contents or the
 * web view's last loaded URL. State does not leak between tests because AppTest starts a fresh
 * server for each one.
 */
package com.drarano.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.stub.ComicServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * getNextStartedActivity takes the oldest queued intent off the queue, so successive calls
	 * check starts in order. If nothing was started it returns null, and getComponent then throws.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Package-private so BrowseTest and RulesTest reuse it. idx is the reader's mark and maxIdx
	 * the page count. In these tests a mark of 0 opens page 1, a mark of 4 opens page 5, and 12 of
	 * 12 stays on page 12.
	 */
	static ActivityController<ReadSerialActivity> read(int idx, int maxIdx) {
		Intent intent = new Intent()
				.putExtra(ReadSerialActivity.SELECTED_SERIAL_SLUG, "sky-pirates")
				.putExtra(ReadSerialActivity.SELECTED_SERIAL_URL, ComicServer.HOST + "/read/sky-pirates/1/")
				.putExtra(ReadSerialActivity.SELECTED_SERIAL_CUR_IDX, idx)
				.putExtra(ReadSerialActivity.SELECTED_SERIAL_MAX_IDX, maxIdx);
		return Robolectric.buildActivity(ReadSerialActivity.class, intent).setup();
	}

	/** The page the reader shows: its number, and the page the web view was last asked for. */
	private static String page(ReadSerialActivity read) {
		// Joins the page counter and the last loaded URL with a space, so one assertEquals against
		// pageUrl checks both at once.
		return ((TextView) read.findViewById(R.id.text_view_curr_page)).getText() + " "
				+ shadowOf((WebView) read.findViewById(R.id.web_view_read_serial)).getLastLoadedUrl();
	}

	/**
	 * For example, pageUrl(2) gives "2 " plus HOST plus "/read/sky-pirates/2/". This is what page
	 * returns when the counter shows 2 and page 2 was loaded.
	 */
	private static String pageUrl(int idx) {
		return "" + idx + " " + ComicServer.HOST + "/read/sky-pirates/" + idx + "/";
	}

	/**
	 * settle after the click lets any request the click started, and the main-thread work it
	 * posts, finish before the caller asserts.
	 */
	private static void click(Activity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		settle();
	}

	@Test
	public void loginCheckFollowsTheSessionCookie() throws Exception {
		// Rerunning onCreate restarts the app's login check. With no session cookie yet, that
		// check must leave the app logged out.
		app.onCreate();
		settle();
		assertFalse(app.isLoggedIn());
		logIn();
		assertTrue(app.isLoggedIn());
	}

	@Test
	public void readButtonOpensLoginOrMyComics() throws Exception {
		MainEntryActivity main = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
		main.findViewById(R.id.buttonRead).performClick();
		// The same activity later opens My Comics, so the Read button checks the login state on
		// each click rather than once at creation.
		assertEquals(LoginWebViewActivity.class.getName(), started(main));
		logIn();
		main.findViewById(R.id.buttonRead).performClick();
		assertEquals(MyComicsActivity.class.getName(), started(main));
	}

	@Test
	public void logInOpensMyComicsWithTheMarks() throws Exception {
		LoginWebViewActivity login = Robolectric.buildActivity(LoginWebViewActivity.class).setup().get();
		WebView web = (WebView) login.findViewById(R.id.login_web_view);
		// The login page carries next pointing at the marked-serials API.
		assertEquals(ComicServer.HOST + "/login?next=/api/1/marked/", shadowOf(web).getLastLoadedUrl());
		// A wrong password gets no redirect, so the Location header is null, and no cookie is
		// stored.
		assertNull(postLogin("wrong"));
		assertFalse(CookieManager.getInstance().hasCookies());
		// Returning false means the WebView loads the URL itself. Reloading the login page must
		// neither log in nor close the activity.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ComicServer.HOST + "/login"));
		assertFalse(app.isLoggedIn());
		assertFalse(login.isFinishing());

		String next = postLogin("panels");
		get("/api/1/marked/moon-bakery/2/"); // marked on an earlier visit
		// Loading the redirect target after a good login is still left to the WebView. It also
		// marks the app logged in, finishes the login activity and opens My Comics.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertTrue(app.isLoggedIn());
		assertTrue(login.isFinishing());
		assertEquals(MyComicsActivity.class.getName(), started(login));
		// Waits for the marked-list fetch that the login triggers, which picks up the moon-bakery
		// mark at page 2.
		settle();
		assertEquals(2, (int) app.getMarkedSerial("moon-bakery").getAsInteger("idx"));
	}

	@Test
	public void myComicsListsNewPagesAllComicsAndRecommendations() throws Exception {
		logIn();
		get("/api/1/marked/sky-pirates/4/");
		get("/api/1/marked/star-mail/1/");
		MyComicsActivity myComics = Robolectric.buildActivity(MyComicsActivity.class).setup().get();
		settle();
		// Only sky-pirates appears under new pages. Star-mail is marked too but is absent from
		// that tab.
		assertEquals("Sky Pirates;", names(tab(myComics, 0, "new_pages")));
		assertEquals("The Lost Lighthouse;", names(tab(myComics, 2, "recommendations")));
		ListView all = tab(myComics, 1, "all_comics");
		assertEquals("Sky Pirates;Star Mail;", names(all));
		// Position 1 is Star Mail. The reader it opens is told the serial is marked.
		all.performItemClick(null, 1, 1);
		assertTrue(shadowOf(myComics).getNextStartedActivity().getBooleanExtra(ReadSerialActivity.SELECTED_SERIAL_MARK, false));

		get("/api/1/marked/moon-bakery/2/");
		// clickMenuItem returns true only when the activity handled the item. The refresh fetches
		// again into the same ListView, which then holds the newly marked Moon Bakery.
		assertTrue(shadowOf(myComics).clickMenuItem(R.id.my_comics_menu_refresh_list));
		settle();
		assertEquals("Sky Pirates;Moon Bakery;Star Mail;", names(all));
	}

	@Test
	public void readerTurnsPagesWithButtonsAndFlings() throws Exception {
		// Mark 0 of 12, so the reader opens on page 1.
		ActivityController<ReadSerialActivity> controller = read(0, 12);
		ReadSerialActivity read = controller.get();
		settle();
		assertEquals(pageUrl(1), page(read));
		assertEquals("12", ((TextView) read.findViewById(R.id.text_view_max_page)).getText().toString());
		click(read, R.id.buttonReadSerialNext);
		assertEquals(pageUrl(2), page(read));
		click(read, R.id.button_read_serial_last);
		assertEquals(pageUrl(12), page(read));
		click(read, R.id.buttonReadSerialPrev);
		assertEquals(pageUrl(11), page(read));
		click(read, R.id.button_read_serial_first);
		assertEquals(pageUrl(1), page(read));

		View web = read.findViewById(R.id.web_view_read_serial);
		// A press at x 300, a move to 150 and a release at 10 within 20 ms, with y drifting by
		// only 2 each step. This makes a fast leftward swipe, which the web view passes to its
		// gesture detector, and it turns page 1 into page 2.
		long t = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 102, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 104, 0));
		settle();
		assertEquals(pageUrl(2), page(read));

		// Recreating the activity must keep page 2 rather than reopen at the mark.
		read = controller.recreate().get();
		settle();
		assertEquals(pageUrl(2), page(read));
	}

	@Test
	public void addButtonMarksAndPageLoadsReportThePage() throws Exception {
		logIn();
		ReadSerialActivity read = read(0, 12).get();
		settle();
		View add = read.findViewById(R.id.button_read_serial_add);
		// Logged in and not yet marked, the add button starts enabled. After one click it is
		// disabled, so a serial can't be added twice from one reader.
		assertTrue(add.isEnabled());
		click(read, R.id.button_read_serial_add);
		assertEquals(read.getString(R.string.read_serial_added_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isEnabled());
		app.updateMarkedSerials();
		settle();
		assertEquals(1, (int) app.getMarkedSerial("sky-pirates").getAsInteger("idx"));

		get("/api/1/marked/sky-pirates/7/");
		WebView web = (WebView) read.findViewById(R.id.web_view_read_serial);
		// The server mark was moved to 7 just above. The expected 1 after refetching shows that a
		// finished page load sends the shown page back to the server.
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		settle();
		// Marks the held list invalid so the following update fetches the server's current marks.
		app.setMarkedSerialsInvalid();
		app.updateMarkedSerials();
		settle();
		assertEquals(1, (int) app.getMarkedSerial("sky-pirates").getAsInteger("idx"));
	}

	@Test
	public void optionsMenuFollowsTheLoginAndLogoutEmptiesTheLists() throws Exception {
		MainEntryActivity main = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
		// A RoboMenu owned by the test lets it read each item's enabled state after
		// onCreateOptionsMenu fills it.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_logout).isEnabled());
		shadowOf(main).clickMenuItem(R.id.menu_my_comics);
		assertEquals(LoginWebViewActivity.class.getName(), started(main));
		shadowOf(main).clickMenuItem(R.id.menu_explore);
		assertEquals(ExploreActivity.class.getName(), started(main));

		logIn();
		get("/api/1/marked/sky-pirates/4/");
		MyComicsActivity myComics = Robolectric.buildActivity(MyComicsActivity.class).setup().get();
		settle();
		menu = new RoboMenu(myComics);
		myComics.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_logout).isEnabled());
		shadowOf(myComics).clickMenuItem(R.id.menu_my_comics);
		assertEquals(MyComicsActivity.class.getName(), started(myComics));
		ListView newPages = tab(myComics, 0, "new_pages");
		assertEquals(1, newPages.getCount());

		// After logout the already shown new-pages list is emptied in place and the main screen
		// opens. The login check, sent with whatever cookie the CookieManager still holds, gets
		// 403.
		shadowOf(myComics).clickMenuItem(R.id.menu_logout);
		settle();
		assertFalse(app.isLoggedIn());
		assertEquals(0, newPages.getCount());
		assertEquals(MainEntryActivity.class.getName(), started(myComics));
		assertEquals(403, get("/api/1/login_check/"));
	}
}
