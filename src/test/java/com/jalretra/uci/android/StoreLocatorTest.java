/*
 * Tests the store locator tab. A GPS fix is pushed through Robolectric's location manager shadow,
 * and the tab then requests stores and marks them on the map. The tests count markers per radius,
 * tap a marker for its dialog, request a route, stop the backend, turn the provider off and check
 * the session row's flag. setUp enables GPS and opens the database before each test.
 * openStoreLocator must run before fixGives, chooseRadius, layOut or tapStore, because they all
 * use the screen and map fields it sets.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.jalretra.uci.android.activity.AppMainFragmentActivity;
import com.jalretra.uci.android.activity.MenuActivity;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.Preferences;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.backend.BackendServer;

/** Store locator tab: stores around the host's location fix as markers, store dialog, route, provider off, session flag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreLocatorTest {

	/** Downtown Memphis: 1 store of the stand-in's data within 5 miles, 5 within 20, 6 within 100. */
	private static final double LAT = 35.1495, LON = -90.0490;

	private AppDriver driver;
	/**
	 * Shadow of the application's location manager; both fixes and the provider's on/off state go
	 * through it.
	 */
	private ShadowLocationManager location;
	/**
	 * Set by openStoreLocator and read by every helper after it.
	 */
	private Activity screen;
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		location = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE));
		// GPS is on by default; providerOffOffersTheLocationSettings turns it off again before
		// opening the tab.
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		new DBHelper(RuntimeEnvironment.getApplication()).close(); // the database that the first screens made
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** Selects the store locator tab of the tab screen (what a tap on its tab does) and returns its map. */
	private GoogleMap openStoreLocator(Activity tabScreen) {
		screen = tabScreen;
		((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(5);
		AppDriver.idle(100);
		map = ((MapView) screen.findViewById(R.id.map)).getMap();
		return map;
	}

	private GoogleMap openStoreLocator() {
		// Opens the tab screen with "Settings" as its menu_name extra.
		return openStoreLocator(AppDriver.show(AppMainFragmentActivity.class,
				new Intent().putExtra("menu_name", "Settings")));
	}

	/** The host's location service reports a fix; then the stores are asked for and marked. */
	private boolean fixGives(int markers) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		fix.setTime(System.currentTimeMillis());
		location.simulateLocation(fix);
		// The count includes the your-location marker, so fixGives(1 + 5) means five stores. It
		// returns false instead of failing when the count never matches, so each caller asserts on
		// the result.
		return AppDriver.waitFor(() -> map.getMarkers().size() == markers);
	}

	private void chooseRadius(int layoutId) {
		// Opens the radius picker, then taps the row with the given layout id. The new radius
		// shows on the next fix, which is why each call here is followed by fixGives.
		screen.findViewById(R.id.btnRadius).performClick();
		screen.findViewById(layoutId).performClick();
	}

	/**
	 * The screen lays out once more: the map fits its camera to the stores on its next layout
	 * (setUpMap's OnGlobalLayoutListener), and the map stand-in asks for none when markers come.
	 */
	private void layOut() {
		screen.getWindow().getDecorView().requestLayout();
		AppDriver.idle(100);
	}

	/** Taps the marker of the n-th store (0 = your location) and returns the store dialog. */
	private Dialog tapStore(int n) {
		MapView view = (MapView) screen.findViewById(R.id.map);
		// Projects the marker's position to map-view pixels so that the touch lands on the marker.
		Point p = map.toScreenLocation(map.getMarkers().get(n).getPosition());
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make one tap; the store dialog it opens is
		// read as the latest dialog shown.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void storesWithinTheChosenRadiusStandAsMarkers() throws Exception {
		openStoreLocator();
		// The default radius gives five stores around the fix.
		assertTrue(fixGives(1 + 5));
		chooseRadius(R.id.layout5Miles);
		// At 5 miles one store is left, and its latitude is checked next.
		assertTrue(fixGives(1 + 1));
		assertEquals(35.1366, map.getMarkers().get(1).getPosition().latitude, 1e-9);
		chooseRadius(R.id.layout100Miles);
		// At 100 miles there are six.
		assertTrue(fixGives(1 + 6));
		layOut();
		AppDriver.png(screen.getWindow().getDecorView(), new File("target/store_locator_100_miles.png"));
	}

	@Test
	public void tappedStoreShowsItsDialogAndDirectionDrawsTheRoute() throws Exception {
		openStoreLocator();
		assertTrue(fixGives(1 + 5));
		layOut();
		// Marker 1 is the first store after your location.
		Dialog store = tapStore(1);
		assertTrue(AppDriver.text(store.getWindow().getDecorView()).contains("1500 Union Ave"));
		AppDriver.png(store.getWindow().getDecorView(), new File("target/store_dialog.png"));

		store.findViewById(R.id.btnDirection).performClick();
		// The route arrives asynchronously as a single polyline.
		assertTrue(AppDriver.waitFor(() -> map.getPolylines().size() == 1));
		List<LatLng> route = map.getPolylines().get(0).getPoints();
		// The route must start at the fix and end at the tapped store's longitude.
		assertEquals(LAT, route.get(0).latitude, 1e-9);
		assertEquals(-90.0095, route.get(route.size() - 1).longitude, 1e-9);
		AppDriver.png(screen.getWindow().getDecorView(), new File("target/store_route.png"));
	}

	@Test
	public void failedRouteRequestLeavesTheStoresWithoutRoute() {
		openStoreLocator();
		assertTrue(fixGives(1 + 5));
		// With the backend stopped, the route request fails. The test waits for the loading dialog
		// to close, then checks that no polyline was drawn.
		BackendServer.stop();
		tapStore(1).findViewById(R.id.btnDirection).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.waitFor(() -> !loading.isShowing()));
		// Six markers: your location plus five stores, all still in place.
		assertEquals(6, map.getMarkers().size());
		assertEquals(0, map.getPolylines().size());
	}

	@Test
	public void providerOffOffersTheLocationSettings() {
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		openStoreLocator();
		// With GPS off, opening the tab shows the location-off dialog, and its OK starts the
		// location settings for a result.
		assertTrue(AppDriver.text(AppDriver.dialog().getWindow().getDecorView()).contains("Location services are off"));
		AppDriver.dialog().findViewById(R.id.btnOk).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(Constants.REQUEST_GPS_PROVIDER_ENABLE, settings.requestCode);

		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The result comes back RESULT_CANCELED, but the provider is now on and the stores still
		// get marked, so the result code does not decide this.
		shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertTrue(fixGives(1 + 5));
	}

	@Test
	public void sessionRowGetsTheStoreLocatorFlag() {
		// The connected menu needs a current vehicle and adapter. The session id becomes positive
		// once the menu has made the session row.
		Preferences.setVIN_Curr("1D4GP00R55B123456");
		Preferences.setOBDMACAddCurr(AppDriver.ADAPTER_ADDRESS);
		Activity menu = AppDriver.show(MenuActivity.class, null);
		assertTrue(AppDriver.waitFor(() -> Preferences.getSessionId() > 0));
		ListView list = (ListView) menu.findViewById(R.id.listMenu);
		// Taps menu item 3; follow returns the tab screen it starts, and the store locator is
		// opened within that screen.
		list.performItemClick(list.getChildAt(3), 3, 3);
		openStoreLocator(AppDriver.follow(menu));

		DBHelper db = new DBHelper(screen);
		// Opening the store locator sets the store-locator usage flag of the current session row
		// to 1.
		assertEquals(1, db.getVehicleSessionInfo(Preferences.getSessionId()).getAutozone_usage());
		db.close();
	}
}
