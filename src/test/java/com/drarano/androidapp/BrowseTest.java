/*
 * Covers browsing that needs no account. This includes the main screen's featured gallery, the
 * Explore tabs and genre lists, rows drawn as text or as a downloaded banner, clicks and long
 * clicks on rows, search, and behaviour while the server is down. Image checks rely on settle
 * letting each download finish. They also rely on a second view of the same image being filled
 * from a cache without a new download.
 */
package com.drarano.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.stub.ComicServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class BrowseTest extends AppTest {

	private ExploreActivity explore() {
		return Robolectric.buildActivity(ExploreActivity.class).setup().get();
	}

	@Test
	public void featuredGalleryShowsLogosAndOpensTheSerial() throws Exception {
		MainEntryActivity main = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
		settle();
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery_featured);
		// getView starts the logo download. The following settle lets it complete and fill the
		// item's image view.
		View item = gallery.getAdapter().getView(0, null, gallery);
		settle();
		BitmapDrawable logo = (BitmapDrawable) ((ImageView) item.findViewById(R.id.image_view_feature)).getDrawable();
		// The downloaded logo is expected to be 120 pixels wide.
		assertEquals(120, logo.getBitmap().getWidth());
		View again = gallery.getAdapter().getView(0, null, gallery);
		// no download has returned yet: a second view of it comes from the cache
		assertEquals(logo, ((ImageView) again.findViewById(R.id.image_view_feature)).getDrawable());
		assertEquals(View.VISIBLE, again.findViewById(R.id.image_container).getVisibility());

		// Clicking the featured item opens the reader on page 1 of twelve for sky-pirates.
		gallery.performItemClick(item, 0, 0);
		Intent read = shadowOf(main).getNextStartedActivity();
		assertEquals(ReadSerialActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("sky-pirates", read.getStringExtra(ReadSerialActivity.SELECTED_SERIAL_SLUG));
		assertEquals(ComicServer.HOST + "/read/sky-pirates/1/", read.getStringExtra(ReadSerialActivity.SELECTED_SERIAL_URL));
		assertEquals(12, read.getIntExtra(ReadSerialActivity.SELECTED_SERIAL_MAX_IDX, 0));
	}

	@Test
	public void exploreListsPopularPicksAndGenres() throws Exception {
		MainEntryActivity main = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
		main.findViewById(R.id.buttonExplore).performClick();
		assertEquals(ExploreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ActivityController<ExploreActivity> controller = Robolectric.buildActivity(ExploreActivity.class).setup();
		ExploreActivity explore = controller.get();
		// Tab tags popular, recommended and genre sit at indexes 0, 1 and 2. tab switches to each
		// one and waits for its list to load.
		assertEquals("Sky Pirates;Moon Bakery;The Lost Lighthouse;", names(tab(explore, 0, "popular")));
		assertEquals("Moon Bakery;Dragon Tax Office;Star Mail;", names(tab(explore, 1, "recommended")));
		ListView genres = tab(explore, 2, "genre");
		assertEquals(3, genres.getCount());
		// Genre rows are plain TextViews holding the genre name. Position 1 is Comedy.
		assertEquals("Comedy", ((TextView) genres.getAdapter().getView(1, null, genres)).getText().toString());

		// restored from its saved state in a new process: the lists are fetched again
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// setup(saved) hands the bundle to a new activity as its saved state. The recreated
		// fragments must still load their lists rather than come back empty.
		ExploreActivity restored = Robolectric.buildActivity(ExploreActivity.class).setup(saved).get();
		settle();
		assertEquals(3, tab(restored, 2, "genre").getCount());
		assertEquals("Sky Pirates;Moon Bakery;The Lost Lighthouse;", names(tab(restored, 0, "popular")));
	}

	@Test
	public void genreListsThatGenresSerials() throws Exception {
		ExploreActivity explore = explore();
		ListView genres = tab(explore, 2, "genre");
		// Position 1 is Comedy. The started intent carries the extras that GenreActivity reads for
		// its title and API URL.
		genres.performItemClick(null, 1, 1);
		Intent genreIntent = shadowOf(explore).getNextStartedActivity();
		assertEquals(GenreActivity.class.getName(), genreIntent.getComponent().getClassName());
		GenreActivity genre = Robolectric.buildActivity(GenreActivity.class, genreIntent).setup().get();
		settle();
		assertEquals("Comedy", genre.getTitle().toString());
		ListFragment fragment = (ListFragment) genre.getSupportFragmentManager().findFragmentById(R.id.genre_serial_list_fragment);
		// Built from that intent, the genre screen lists three serials under the Comedy title.
		assertEquals("Moon Bakery;Dragon Tax Office;Office Goblins;", names(fragment.getListView()));
	}

	@Test
	public void rowsShowTextOrDownloadedBanner() throws Exception {
		ListView popular = tab(explore(), 0, "popular");
		// Row 1, Moon Bakery, has no banner, so it shows its name with mark 0 and 5 pages. Row 0
		// is drawn with its banner.
		View textRow = popular.getChildAt(1);
		assertEquals("Moon Bakery", ((TextView) textRow.findViewById(R.id.textViewSerialRow)).getText().toString());
		assertEquals("0", ((TextView) textRow.findViewById(R.id.row_serial_list_idx)).getText().toString());
		assertEquals("5", ((TextView) textRow.findViewById(R.id.row_serial_list_max_idx)).getText().toString());

		View bannerRow = popular.getChildAt(0);
		ImageView banner = (ImageView) bannerRow.findViewById(R.id.image_view_row_banner);
		// In a banner row the image is shown and the text fallback is gone. The bitmap must have
		// been downloaded during tab's settle.
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(View.GONE, bannerRow.findViewById(R.id.text_view_row_banner_text).getVisibility());
		assertEquals(390, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
		assertEquals("12", ((TextView) bannerRow.findViewById(R.id.row_serial_list_banner_max_idx)).getText().toString());
		// a new row for the same banner shows it at once, from the cache
		View again = popular.getAdapter().getView(0, null, popular);
		// A fresh view for position 0 reuses the cached drawable, so it is the very same object.
		assertEquals(banner.getDrawable(), ((ImageView) again.findViewById(R.id.image_view_row_banner)).getDrawable());
	}

	@Test
	public void clickOpensTheSerialAndLongClickItsExplorePage() throws Exception {
		ExploreActivity explore = explore();
		ListView popular = tab(explore, 0, "popular");
		// Position 2 is The Lost Lighthouse.
		popular.performItemClick(null, 2, 2);
		Intent read = shadowOf(explore).getNextStartedActivity();
		assertEquals(ReadSerialActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("lost-lighthouse", read.getStringExtra(ReadSerialActivity.SELECTED_SERIAL_SLUG));
		assertEquals(ComicServer.HOST + "/read/lost-lighthouse/1/", read.getStringExtra(ReadSerialActivity.SELECTED_SERIAL_URL));
		// Defaults of -1 and true that differ from the expected values prove each extra was really
		// set, not merely defaulted.
		assertEquals(0, read.getIntExtra(ReadSerialActivity.SELECTED_SERIAL_CUR_IDX, -1));
		assertEquals(20, read.getIntExtra(ReadSerialActivity.SELECTED_SERIAL_MAX_IDX, -1));
		assertEquals(false, read.getBooleanExtra(ReadSerialActivity.SELECTED_SERIAL_MARK, true));

		// The long-click listener is called directly with a null view. It must open the serial's
		// explore page in a browser through an ACTION_VIEW intent.
		popular.getOnItemLongClickListener().onItemLongClick(popular, null, 2, 2);
		Intent browser = shadowOf(explore).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(ComicServer.HOST + "/explore/lost-lighthouse", browser.getDataString());
	}

	private SearchActivity search(String query) throws Exception {
		// Builds the search screen the way a system search delivers a query: an ACTION_SEARCH
		// intent with the query in SearchManager.QUERY.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		settle();
		return search;
	}

	@Test
	public void searchShowsTheQueryAndMatchingSerials() throws Exception {
		MainEntryActivity main = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
		// The main screen handles its search menu item.
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_search));

		SearchActivity search = search("ON");
		// The query is echoed back inside double quotes. The results are whatever the server
		// returns for it.
		assertEquals("\"ON\"", ((TextView) search.findViewById(R.id.text_view_search_for_string)).getText().toString());
		ListFragment results = (ListFragment) search.getSupportFragmentManager().findFragmentByTag("search_serial_list_fragment");
		assertEquals("Moon Bakery;Dragon Tax Office;", names(results.getListView()));

		ListView none = ((ListFragment) search("zebra").getSupportFragmentManager()
				.findFragmentByTag("search_serial_list_fragment")).getListView();
		// A query with no matches leaves the list empty and shows its empty view.
		assertEquals(0, none.getCount());
		assertEquals(View.VISIBLE, none.getEmptyView().getVisibility());
	}

	@Test
	public void noConnectionShowsTheAlertAndAnEmptyList() throws Exception {
		// With the server stopped, every request in this test fails to connect.
		server.stop();
		ExploreActivity explore = explore();
		ListView popular = tab(explore, 0, "popular");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		// The failed fetch raises the no-connection alert.
		assertEquals(explore.getString(R.string.alert_title_no_network_conn), shadowOf(alert).getTitle().toString());
		assertEquals(0, popular.getCount());
		// The list container is shown and the progress spinner hidden even though nothing loaded,
		// so the screen does not stay on the spinner.
		assertEquals(View.VISIBLE, explore.findViewById(R.id.list_container).getVisibility());
		assertEquals(View.GONE, explore.findViewById(R.id.progress_container).getVisibility());
		// connect reports false for any path while the server is down.
		assertFalse(new HttpConnectionHelper(explore).connect("banner.png"));

		// the reader keeps the page it has and drops its spinner
		ReadSerialActivity read = AccountTest.read(0, 12).get();
		settle();
		// The reader keeps the URL it was opened with, since no page request could succeed.
		assertEquals(ComicServer.HOST + "/read/sky-pirates/1/",
				shadowOf((WebView) read.findViewById(R.id.web_view_read_serial)).getLastLoadedUrl());
		assertEquals(View.GONE, read.findViewById(R.id.read_serial_progress_container).getVisibility());
	}
}
