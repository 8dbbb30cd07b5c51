/*
 * Robolectric tests of the main screen's tabs. Each test logs a reader in through AppHost.home,
 * switches the FragmentTabHost to a tab and idles the main looper, then reads what that tab shows.
 * The first test checks that an account gets only two tab indicators and that tags "0" and "1" map
 * to the home and bookshelf fragments. The second checks the book city page, both as loaded in the
 * WebView and as fetched directly. The third waits for the store list to fill from the server.
 */
package com.callerix.colorcloud_zj.upgrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.colorcloud_zj.AppHost;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.activity.bookshelf.BookshelfFragment;
import com.callerix.colorcloud_zj.upgrade.activity.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
	}

	/** Logs in and opens the main screen on the given tab. */
	private MainActivity open(String account, String password, int tab) throws Exception {
		MainActivity main = AppHost.home(account, password);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// FragmentTabHost commits the fragment change through a transaction; idling the main
		// looper runs it, so the tab's fragment and views exist when the caller inspects them.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void libraryWithModules1And4GetsHomeAndBookshelfTabs() throws Exception {
		MainActivity main = open("13800000003", "111111", 1);
		FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		StringBuilder tabs = new StringBuilder();
		// Tab specs are tagged with their index as a string, so the loop walks "0", "1", ... until
		// the host has no spec for the next tag and counts the tabs without knowing their number.
		for (int i = 0; shadowOf(host).getSpecByTag(String.valueOf(i)) != null; i++) {
			View tab = shadowOf(shadowOf(host).getSpecByTag(String.valueOf(i))).getIndicatorAsView();
			// Each entry is the indicator's title, a space, the resource id its icon drawable was
			// created from, and a closing ';'.
			tabs.append(((TextView) tab.findViewById(R.id.tv_title)).getText()).append(' ')
					.append(shadowOf(((ImageView) tab.findViewById(R.id.iv_img)).getDrawable()).getCreatedFromResId()).append(';');
		}
		// Exactly two tabs, so for this account tag "1" is the bookshelf, whereas in BookshelfTest
		// the other account reaches its bookshelf at index 3.
		assertEquals("首页 " + R.drawable.menu01 + ";书架 " + R.drawable.menu04 + ";", tabs.toString());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("1") instanceof BookshelfFragment);
		// Tab 1 was selected in open, so the bookshelf is visible and the home fragment, created
		// for the default tab, is still known to the manager but not visible.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isVisible());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof HomeFragment);
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("0").isVisible());
	}

	@Test
	public void bookCityShowsTheCataloguePage() throws Exception {
		MainActivity main = open("13800000001", "123456", 1);
		// For this account, tab 1 holds the book city page rather than the bookshelf.
		View page = main.getSupportFragmentManager().findFragmentByTag("1").getView();
		assertEquals("书城", ((TextView) page.findViewById(R.id.tv_bar)).getText().toString());
		// The WebView must have been asked to load exactly HttpUrls.BookCity_Url.
		assertEquals(HttpUrls.BookCity_Url, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// The same URL is also fetched over plain HTTP to check the served page itself; the "\\A"
		// delimiter makes Scanner return the whole stream as one token.
		try (InputStream in = new URL(HttpUrls.BookCity_Url).openStream()) {
			String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(html, html.contains("<title>书城</title>") && html.contains("三体") && html.contains("9787536692930"));
		}
	}

	@Test
	public void nearbyListsTheReadersLibraryStores() throws Exception {
		// Tab 2 for this account is the nearby stores list.
		MainActivity main = open("13800000001", "123456", 2);
		final ListView list = (ListView) main.findViewById(R.id.lv_store);
		// The adapter fills once the server answers, so the count is polled through AppHost.until
		// instead of being read at once.
		assertTrue(AppHost.until(() -> list.getAdapter().getCount() > 0));
		ListAdapter adapter = list.getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are inflated from the adapter rather than taken from the ListView's children,
			// so the check does not depend on the list having been laid out.
			View row = adapter.getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.tv_store_name)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.tv_store_address)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.tv_store_phone)).getText()).append('\n');
		}
		// Three stores in the order the server returns them, each as name, address and phone
		// separated by spaces.
		assertEquals("城东书店 东城区解放路100号 0571-88000001\n湖滨书店 东城区湖滨路20号 0571-88000002\n"
				+ "文晖书店 东城区文晖路6号 0571-88000003\n", rows.toString());
	}
}
