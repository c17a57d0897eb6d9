/*
 * Checks rules of smaller parts. These are the server-response parser on incomplete or malformed
 * JSON, the list adapter's choice of row, the banner views' heights, the login page's URL routing,
 * the reader's starting page and button states, and the held list of marked serials with its
 * validity flag. Tests that need the server log in through AppTest and set marks with get.
 */
package com.drarano.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.stub.ComicServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends AppTest {

	@Test
	public void parserDropsIncompleteEntriesAndRejectsMalformedJson() {
		String full = "{\"slug\":\"a\",\"name\":\"A\",\"uri\":\"u\",\"max_idx\":3,\"idx\":1,\"banner_url\":\"\",\"logo\":\"l\"}";
		String noIdx = "{\"slug\":\"b\",\"name\":\"B\",\"uri\":\"u\",\"max_idx\":3,\"banner_url\":\"\",\"logo\":\"l\"}";
		// The entry missing idx is dropped from the serial list. The featured parser keeps both
		// entries, so it does not require idx.
		List<ContentValues> serials = ParseServerResponse.serialDataFromListRequest("[" + full + "," + noIdx + "]");
		assertEquals(1, serials.size());
		assertEquals(1, (int) serials.get(0).getAsInteger("idx"));
		assertEquals(2, ParseServerResponse.featuredDataFromListRequest("[" + full + "," + noIdx + "]").size());
		// A genre without a name is dropped.
		assertEquals(1, ParseServerResponse.genresFromListRequest("[{\"slug\":\"g\",\"name\":\"G\"},{\"slug\":\"h\"}]").size());
		// Unparseable text gives null, while null input gives an empty list, so callers must
		// handle both results.
		assertNull(ParseServerResponse.serialDataFromListRequest("[{\"slug\":"));
		assertNull(ParseServerResponse.featuredDataFromListRequest("[{]"));
		assertNull(ParseServerResponse.genresFromListRequest("[1]"));
		assertTrue(ParseServerResponse.serialDataFromListRequest(null).isEmpty());
		assertEquals("https://x/7/", ParseServerResponse.urlFromIdxRequest("{\"url\":\"https://x/7/\"}"));
		assertNull(ParseServerResponse.urlFromIdxRequest("{\"page\":7}"));
		// An object where an array is expected gives null, and likewise an array where
		// urlFromIdxRequest expects an object.
		assertNull(ParseServerResponse.serialDataFromListRequest("{\"error\":\"x\"}"));
		assertNull(ParseServerResponse.urlFromIdxRequest("[]"));
	}

	/**
	 * Builds a serial with only the fields a row displays. The banner URL decides which kind of
	 * row it gets.
	 */
	private static ContentValues serial(String bannerUrl) {
		ContentValues serial = new ContentValues();
		serial.put("name", "Sky Pirates");
		serial.put("idx", 2);
		serial.put("max_idx", 12);
		serial.put("banner_url", bannerUrl);
		return serial;
	}

	@Test
	public void adapterPicksTheRowByBannerUrl() {
		SerialListAdapter adapter = new SerialListAdapter(app,
				Arrays.asList(serial(""), serial(ComicServer.HOST + "/img/banner/sky-pirates.png")));
		assertEquals(2, adapter.getViewTypeCount());
		// An empty banner_url selects type 0, the text row. Any other value selects type 1, the
		// banner row.
		assertEquals(0, adapter.getItemViewType(0));
		assertEquals(1, adapter.getItemViewType(1));
		FrameLayout parent = new FrameLayout(app);
		assertNotNull(adapter.getView(0, null, parent).findViewById(R.id.textViewSerialRow));
		assertNotNull(adapter.getView(1, null, parent).findViewById(R.id.image_view_row_banner));
	}

	@Test
	public void bannerViewsKeepTheBannerShape() {
		// Both views are measured at an exact width of 390 with an unspecified height, so only
		// their own rules decide the height.
		int width = MeasureSpec.makeMeasureSpec(390, MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		BannerImageView image = new BannerImageView(app, null);
		image.measure(width, height);
		// 50 is the ceiling of 390 / BannerTextView.BANNER_ASPECT_RATIO.
		assertEquals(50, image.getMeasuredHeight());
		BannerTextView text = new BannerTextView(app);
		text.setLayoutParams(new ViewGroup.LayoutParams(390, ViewGroup.LayoutParams.WRAP_CONTENT));
		text.setPadding(0, 4, 0, 4);
		text.measure(width, height);
		// With no text, the expected 58 is the image's 50 plus the padding of 4 above and 4 below
		// set here.
		assertEquals(58, text.getMeasuredHeight());
		text.setText("A\nname\nthat\nwraps\nover\nmany\nlines");
		text.measure(width, height);
		// Text that wraps past that height makes the row taller, so the banner height acts as a
		// minimum for text rows.
		assertTrue(text.getMeasuredHeight() > 58);
	}

	@Test
	public void loginPageRoutesSuccessSocialAndOtherLinks() {
		LoginWebViewActivity login = Robolectric.buildActivity(LoginWebViewActivity.class).setup().get();
		WebView web = (WebView) login.findViewById(R.id.login_web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Social sign-in URLs, on the host's own login path or on the services' auth pages, load
		// inside the web view. They start nothing and do not log the user in.
		for (String social : new String[] {ComicServer.HOST + "/login/twitter/", "https://api.twitter.com/oauth",
				"https://m.facebook.com/login.php", "https://www.facebook.com/dialog/oauth"}) {
			assertFalse(client.shouldOverrideUrlLoading(web, social));
			assertNull(shadowOf(login).getNextStartedActivity());
		}
		assertFalse(app.isLoggedIn());
		// Any other URL returns true and opens in a browser, including a marked-API path on
		// another host. So matching looks at the host as well as the path.
		for (String other : new String[] {ComicServer.HOST + "/about", "https://comic-rocket.com/api/1/marked/"}) {
			assertTrue(client.shouldOverrideUrlLoading(web, other));
			Intent browser = shadowOf(login).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(other, browser.getDataString());
		}
		assertFalse(login.isFinishing());
		// The /complete/ URLs still load in place, but they count as a finished login. Each one
		// opens My Comics, and the activity ends up logged in and finishing.
		for (String success : new String[] {ComicServer.HOST + "/complete/twitter/", ComicServer.HOST + "/complete/facebook/"}) {
			assertFalse(client.shouldOverrideUrlLoading(web, success));
			assertEquals(MyComicsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(app.isLoggedIn());
		assertTrue(login.isFinishing());
	}

	/**
	 * Prev and first share one enabled state, and next and last share another.
	 */
	private static void assertButtons(ReadSerialActivity read, boolean back, boolean forward, boolean add) {
		assertEquals(back, read.findViewById(R.id.buttonReadSerialPrev).isEnabled());
		assertEquals(back, read.findViewById(R.id.button_read_serial_first).isEnabled());
		assertEquals(forward, read.findViewById(R.id.buttonReadSerialNext).isEnabled());
		assertEquals(forward, read.findViewById(R.id.button_read_serial_last).isEnabled());
		assertEquals(add, read.findViewById(R.id.button_read_serial_add).isEnabled());
	}

	private static String currentPage(ReadSerialActivity read) {
		return ((TextView) read.findViewById(R.id.text_view_curr_page)).getText().toString();
	}

	@Test
	public void readerOpensAfterTheMarkWithinBounds() throws Exception {
		// A one-page serial opened logged out enables no buttons, including add.
		ReadSerialActivity onePage = AccountTest.read(0, 1).get();
		assertButtons(onePage, false, false, false);
		ReadSerialActivity finished = AccountTest.read(12, 12).get();
		assertEquals("12", currentPage(finished));
		// Next on the last page leaves the counter at 12.
		finished.findViewById(R.id.buttonReadSerialNext).performClick();
		assertEquals("12", currentPage(finished));
		assertButtons(finished, true, false, false);
		logIn();
		ReadSerialActivity marked = AccountTest.read(4, 12).get();
		// The reader opens on the page after the mark, so mark 4 gives page 5. Logged in with
		// pages left on both sides, every button is on.
		assertEquals("5", currentPage(marked));
		assertButtons(marked, true, true, true);
	}

	@Test
	public void browseListsTakeTheReadersMarks() throws Exception {
		logIn();
		get("/api/1/marked/sky-pirates/4/");
		app.updateMarkedSerials();
		settle();
		// the server now answers as to a stranger, with no marks in its lists
		CookieManager.getInstance().removeAllCookies(null);
		ListView popular = tab(Robolectric.buildActivity(ExploreActivity.class).setup().get(), 0, "popular");
		ContentValues marked = (ContentValues) popular.getItemAtPosition(0);
		// Row 0 takes the held mark: idx 4 and a uri pointing at page 4. The unmarked row 1 keeps
		// idx 0.
		assertEquals(4, (int) marked.getAsInteger("idx"));
		assertEquals(ComicServer.HOST + "/read/sky-pirates/4/", marked.getAsString("uri"));
		assertEquals(0, (int) ((ContentValues) popular.getItemAtPosition(1)).getAsInteger("idx"));
	}

	@Test
	public void markedListValidityAndLookup() throws Exception {
		// Logged out, there is nothing to fetch, so the list counts as valid.
		assertTrue(app.markedSerialsValid()); // logged out: nothing to fetch
		logIn();
		// Logging in invalidates the list. Lookups return null until a fetch succeeds.
		assertFalse(app.markedSerialsValid());
		assertNull(app.getMarkedSerial("sky-pirates"));
		server.stop();
		app.updateMarkedSerials();
		settle();
		assertFalse(app.markedSerialsValid()); // a failed query leaves it invalid, to be retried
		// The new server holds no session, so the test logs in again and resets the mark.
		server = ComicServer.start();
		postLogin("panels");
		get("/api/1/marked/sky-pirates/4/");
		app.updateMarkedSerials();
		settle();
		assertTrue(app.markedSerialsValid());
		List<ContentValues> held = app.getAllMarkedSerials();
		assertEquals(4, (int) app.getMarkedSerial("sky-pirates").getAsInteger("idx"));
		// Star Mail was never marked on this server, so it is not found.
		assertNull(app.getMarkedSerial("star-mail"));
		app.setMarkedSerialsInvalid();
		// Invalidating makes lookups return null until the next successful update.
		assertNull(app.getMarkedSerial("sky-pirates"));
		assertEquals(1, held.size()); // a list already handed out is left as it was
	}
}
