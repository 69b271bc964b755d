/*
 * Robolectric tests for the feed screens and the RSS parser. Each test starts a StandInServer as
 * the HTTP proxy and serves RSS built by feed at the path a screen requests. It then builds the
 * screen and uses runService to run the RssService fetch that the screen queued, before checking
 * rows, cursors and started intents. The fetch only happens inside runService, so the feed must be
 * served before that call. StartApp also uses feed to fill every feed screen.
 */
package com.mivorio.dev73510.app192706;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	/**
	 * Path that Youtube20900 requests; the tests that expect its rows serve the feed here.
	 */
	static final String PATH = "/feeds/base/users/mivorio/uploads";
	StandInServer server;

	/**
	 * Builds an RSS 2.0 channel with one item per title, numbered from 1: item n has a link ending
	 * in n and a pubDate day written as "0" then n, so days stay valid only up to nine titles.
	 * Titles go in unescaped and must hold no XML markup. Each description is escaped HTML with
	 * leading spaces, which the screen tests expect reduced to "About " and the title.
	 */
	static byte[] feed(String... titles) {
		StringBuilder xml = new StringBuilder("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>t</title>");
		int n = 0;
		for (String title : titles) {
			n++;
			xml.append("<item><title>").append(title).append("</title><link>http://example.com/watch?v=").append(n)
					.append("</link><description>  &lt;p&gt;About ").append(title).append("&lt;/p&gt;</description>")
					.append("<pubDate>Mon, 0").append(n).append(" Jun 2026 10:00:00 +0000</pubDate></item>");
		}
		return xml.append("</channel></rss>").toString().getBytes();
	}

	@Before
	public void startServer() throws Exception {
		// A new server for each test, set as proxy so the screens' feed requests reach it by path.
		server = new StandInServer();
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		// Stopped after every test so the next @Before starts from an empty server.
		server.stop();
	}

	/** Runs the fetch that the screen asked RssService for, as the host would. */
	static void runService(Activity activity) {
		// Removes the next queued service start, so a later getNextStartedService sees only starts
		// made after this call; assertNotNull fails the test if the screen asked for no fetch.
		Intent intent = shadowOf(activity).getNextStartedService();
		assertNotNull(intent);
		// Creating the IntentService and calling onHandleIntent on the test thread makes the fetch
		// and parse finish before the next line.
		RssService service = Robolectric.buildIntentService(RssService.class, intent).create().get();
		service.onHandleIntent(intent);
		// Runs what the service posted to the main looper, so the list shows the new data before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(Youtube20900 activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Cursors still open that a refreshFeed call opened. */
	static int cursorsLeftOpenByRefresh() {
		// ShadowCloseGuard keeps a Throwable, with the opening stack, for each guarded resource
		// left unclosed. Each one whose message names a Cursor and whose stack passes through
		// refreshFeed counts once; the break stops repeated refreshFeed frames from counting it
		// twice.
		int open = 0;
		for (Throwable opened : ShadowCloseGuard.getErrors()) {
			for (StackTraceElement frame : opened.getStackTrace()) {
				if (frame.getMethodName().equals("refreshFeed") && opened.getMessage().contains("Cursor")) {
					open++;
					break;
				}
			}
		}
		return open;
	}

	static int rows(Youtube20900 activity) {
		// Counts entries only: with two items this is 2, while the ListView also holds the refresh
		// row and header.
		ListAdapter adapter = activity.getListAdapter();
		return adapter.getCount();
	}

	@Test
	public void servedItemsAppearAndRefreshPicksUpANewOne() {
		server.serve(PATH, "application/rss+xml", feed("First", "Second"));
		Youtube20900 activity = Robolectric.buildActivity(Youtube20900.class).setup().get();
		runService(activity);
		assertEquals(2, rows(activity));
		// The first row is Second, the item with the later pubDate, and its summary has lost the
		// tags and leading spaces.
		activity.cursor.moveToFirst();
		assertEquals("Second", activity.cursor.getString(activity.cursor.getColumnIndexOrThrow("title")));
		assertEquals("About Second", activity.cursor.getString(activity.cursor.getColumnIndexOrThrow("summary")));

		// Within the time window nothing is fetched again; a pull forces it.
		activity.refreshFeed(false);
		// The unforced refresh queues no service and leaves no cursor it opened unclosed.
		assertNull(shadowOf(activity).getNextStartedService());
		assertEquals(0, cursorsLeftOpenByRefresh());
		// The three-item feed is served before the pull so the forced fetch picks up Third.
		server.serve(PATH, "application/rss+xml", feed("First", "Second", "Third"));
		TwitterTest.pull((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list));
		runService(activity);
		assertEquals(3, rows(activity));
	}

	@Test
	public void firstStartFetchesTheFeedOnce() {
		Youtube20901 activity = Robolectric.buildActivity(Youtube20901.class).setup().get();
		// Setup queues exactly one fetch; the second call returning null shows there is no
		// duplicate start.
		assertNotNull(shadowOf(activity).getNextStartedService());
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void tapOpensTheEntryAndLongPressSharesItsLink() {
		// Youtube20902 reads this other feed path.
		server.serve("/feeds/base/users/mivorio/newsubscriptionvideos", "application/rss+xml", feed("First"));
		Youtube20902 activity = Robolectric.buildActivity(Youtube20902.class).setup().get();
		runService(activity);
		assertEquals(0, cursorsLeftOpenByRefresh());
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The refresh row and the header sit above the first entry.
		list.performItemClick(null, 2, 0);
		// A YouTube feed: with no player installed the tap opens the entry's link.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// feed numbered the single item 1, so its link ends in 1.
		assertEquals("http://example.com/watch?v=1", started.getDataString());

		// The entry screen, with the extras that a tap in a plain feed sends.
		started = new Intent().putExtra("title", "First").putExtra("link", "http://example.com/watch?v=1").putExtra("description", "<p>About First</p>");
		RSSContentActivity content = Robolectric.buildActivity(RSSContentActivity.class, started).setup().get();
		assertEquals("First", ((TextView) content.findViewById(R.id.title)).getText().toString());
		// The description's HTML tags are dropped in the summary view; trim removes padding the
		// rendering adds.
		assertEquals("About First", ((TextView) content.findViewById(R.id.summary)).getText().toString().trim());
		content.findViewById(R.id.link).performClick();
		assertEquals("http://example.com/watch?v=1", shadowOf(content).getNextStartedActivity().getDataString());

		// The long-press listener is called directly at the same position 2, the first entry.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		// The started activity is a chooser, and the share intent sits in its EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://example.com/watch?v=1: ", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aFeedThatCannotBeFetchedEndsWithoutRows() {
		// With nothing served the fetch fails, yet the screen still has an adapter, with zero
		// rows.
		Youtube20900 activity = Robolectric.buildActivity(Youtube20900.class).setup().get();
		runService(activity);
		assertEquals(0, rows(activity));
	}

	@Test
	public void parserKeepsFieldsBaseLinksThumbnailsAndTrimsTheSummary() throws Exception {
		// A 400 by 300 PNG in memory, served as the first item's thumbnail.
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Not image/png: the JVM's URL.getContent would hand back an AWT image source, not the
		// stream that Android gives.
		server.serve("/thumb.png", "application/octet-stream", png.toByteArray());
		// 80 copies of "word " make 400 characters, so the stored summary must be cut to its first
		// 300.
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < 80; i++) {
			words.append("word ");
		}
		// The feed base, the item base "videos/" and the link "/one" combine into the
		// feeds/videos/one address asserted below. The pubDate 12:30 at +0200 is stored as
		// 10:30:00, and the second item's unparseable date is kept as given.
		String xml = "<rss version=\"2.0\" xml:base=\"http://example.com/feeds/main.xml\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
				+ "<channel><item xml:base=\"videos/\"><title>Relative</title><link>/one</link>"
				+ "<description>&lt;b&gt;" + words + "&lt;/b&gt;</description><pubDate>Tue, 02 Jun 2026 12:30:00 +0200</pubDate>"
				+ "<media:thumbnail url=\"http://127.0.0.1:" + server.port() + "/thumb.png\"/></item>"
				+ "<item><title>Absolute</title><link>http://other.example.com/two</link><pubDate>no date</pubDate></item></channel></rss>";
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Parsing the same feed twice into channel 5 still gives a count of 2 below, so the second
		// pass adds no duplicates.
		for (int i = 0; i < 2; i++) {
			assertTrue(new RssParser(true, false).parse(new ByteArrayInputStream(xml.getBytes()), resolver, 5));
		}
		// Sorted by title descending, so Relative comes before Absolute.
		Cursor c = resolver.query(EntryColumns.ENTRIES_URI, null, "channel_id=?", new String[] { "5" }, "title DESC");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("http://example.com/feeds/videos/one", c.getString(c.getColumnIndexOrThrow("link")));
		assertEquals("2026-06-02 10:30:00", c.getString(c.getColumnIndexOrThrow("pubdate")));
		assertEquals(words.substring(0, 300), c.getString(c.getColumnIndexOrThrow("summary")));
		// Opening the entry's own URI as a stream reads the thumbnail that the parser fetched and
		// stored, and ImageIO must decode it.
		Uri entry = ContentUris.withAppendedId(EntryColumns.ENTRIES_URI, c.getLong(c.getColumnIndexOrThrow("_id")));
		InputStream thumb = resolver.openInputStream(entry);
		assertNotNull(ImageIO.read(thumb));
		thumb.close();
		c.moveToNext();
		assertEquals("http://other.example.com/two", c.getString(c.getColumnIndexOrThrow("link")));
		assertEquals("no date", c.getString(c.getColumnIndexOrThrow("pubdate")));
		c.close();

		// A feed base of scheme and host alone keeps its host; an absolute https link stays as it is.
		xml = "<rss version=\"2.0\" xml:base=\"http://example.com\"><channel><item xml:base=\"videos/\"><title>B</title><link>/one</link></item>"
				+ "<item xml:base=\"videos/\"><title>A</title><link>https://secure.example.com/three</link></item></channel></rss>";
		assertTrue(new RssParser(true, false).parse(new ByteArrayInputStream(xml.getBytes()), resolver, 6));
		c = resolver.query(EntryColumns.ENTRIES_URI, null, "channel_id=?", new String[] { "6" }, "title DESC");
		c.moveToFirst();
		assertEquals("http://example.com/videos/one", c.getString(c.getColumnIndexOrThrow("link")));
		c.moveToNext();
		assertEquals("https://secure.example.com/three", c.getString(c.getColumnIndexOrThrow("link")));
		c.close();
	}
}
