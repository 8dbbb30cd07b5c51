/*
 * Tests the store map screen opened from the home tab's fn_03 entry. Stores with coordinates
 * become child views of the MapView. A tap on one shows its details and its distance from the
 * device, and location fixes move the markers relative to the map centre. Time is driven by idling
 * the main looper for set durations, and the device location is set through the LocationManager
 * shadow.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.callerix.colorcloud_zj.AppHost;
import com.callerix.colorcloud_zj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CaiyunShopTest {
	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
	}

	private static void advance(long ms) {
		// Runs main-looper tasks that fall due within ms of simulated time, so delayed map work
		// happens without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Location at(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		return l;
	}

	@Test
	public void storesAppearOnTheMapWithTheirDetailsAndDistance() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// 0.1° south of 湖滨书店 (S02): 11.1 km
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(30.1590, 120.1640));
		// The last known fix is set before the screen opens, so it is already present when the
		// stores are drawn.
		Activity shop = AppHost.openFromHome("13800000001", "123456", R.id.fn_03);
		final MapView map = (MapView) shop.findViewById(R.id.bmapView);
		// Each poll advances 200 ms; the loading dialog closing marks the stores as drawn.
		assertTrue(AppHost.until(() -> {
			advance(200);
			return !ShadowDialog.getLatestDialog().isShowing();
		}));
		// LIB01 has S01, S02 and S03; S03 has no coordinates
		assertEquals(2, map.getChildCount());

		// Child 1 is the second store's marker; clicking it shows that store's info.
		map.getChildAt(1).performClick();
		assertTrue(AppHost.screen(shop).contains("名称：\n湖滨书店\n编号：\nS02\n联系人：\n刘洋\n电话：\n0571-88000002\n"
				+ "地址：\n东城区湖滨路20号\n距离（公里）：\n11.1km\n"));
		// Tapping the map itself hides the info but keeps both markers.
		map.performClick();
		assertEquals(2, map.getChildCount());
		assertFalse(AppHost.screen(shop).contains("湖滨书店"));

		// the device moves onto 城东书店 (S01); the locate button brings its marker to the centre
		shadowOf(lm).simulateLocation(at(30.2741, 120.1551));
		advance(1000);
		View s01 = map.getChildAt(0);
		// After the move, the marker is more than 1 px off centre, so the centring that follows
		// comes from the button.
		assertTrue(Math.abs(s01.getTranslationX() + s01.getWidth() / 2f - map.getWidth() / 2f) > 1);
		shop.findViewById(R.id.bt_location).performClick();
		advance(100);
		assertEquals(map.getWidth() / 2f, s01.getTranslationX() + s01.getWidth() / 2f, 1);
		// Markers are anchored at their bottom centre: their horizontal centre and bottom edge are
		// compared with the map's middle, within 1 px.
		assertEquals(map.getHeight() / 2f, s01.getTranslationY() + s01.getHeight(), 1);
	}

	/** With no fix yet when the stores are drawn, the first fix brings the reader's place to the centre. */
	@Test
	public void theFirstFixCentresTheMap() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Activity shop = AppHost.openFromHome("13800000001", "123456", R.id.fn_03);
		final MapView map = (MapView) shop.findViewById(R.id.bmapView);
		assertTrue(AppHost.until(() -> {
			advance(200);
			return !ShadowDialog.getLatestDialog().isShowing();
		}));
		// No fix was set before the screen opened, so this is the first one.
		shadowOf(lm).simulateLocation(at(30.2741, 120.1551));
		advance(1000);
		View s01 = map.getChildAt(0);
		assertEquals(map.getWidth() / 2f, s01.getTranslationX() + s01.getWidth() / 2f, 1);
		assertEquals(map.getHeight() / 2f, s01.getTranslationY() + s01.getHeight(), 1);
	}

	/** Leaving the map before the stores arrive: their late answer finds the screen gone and does nothing. */
	@Test
	public void leavingBeforeTheStoresArrive() throws Exception {
		// The login Intent is discarded; the activity below is built without one.
		AppHost.login("13800000001", "123456");
		// The activity is destroyed right after create, before the store request can answer.
		Robolectric.buildActivity(CaiyunShopActivity.class).create().destroy();
		// One real second lets the background request finish; advancing the looper then runs its
		// callback against the destroyed screen, and the test passes if nothing throws.
		Thread.sleep(1000);
		advance(3000);
	}

	@Test
	public void shopLocationOpensWithItsLayout() {
		Activity a = Robolectric.buildActivity(ShopLocationActivity.class).setup().get();
		// The screen shows only its title text.
		assertEquals("书店位置\n", AppHost.screen(a));
	}
}
