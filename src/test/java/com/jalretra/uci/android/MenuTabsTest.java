/*
 * Opens each of the five menu items in turn from a connected MenuActivity. It builds the tab
 * activity from the intent the menu started, checks it opens on the matching tab and waits for the
 * tab's expected text. On the check-engine tab it also opens Freeze Frame, switches to Settings
 * and back, and expects Freeze Frame still on top until Back pops it. Every tab except the last is
 * closed with Back; the last closes through the vehicle icon, and its result finishes the menu
 * too.
 */
package com.jalretra.uci.android;

import static com.jalretra.uci.android.VehicleSteps.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TabHost;

import com.jalretra.uci.android.activity.AppMainFragmentActivity;
import com.jalretra.uci.android.activity.MenuActivity;
import com.jalretra.uci.android.fragments.CheckEngineTabFragment;
import com.jalretra.uci.android.fragments.FreezeFrameFragment;
import com.jalretra.uci.android.fragments.SettingsTabFragment;
import com.jalretra.uci.android.util.Preferences;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Menu and tabs: each menu item opens its tab; each tab keeps its own back stack. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTabsTest {

	/**
	 * Same order as the menu rows, so index i is both the row tapped and the tab expected; SHOWS
	 * is indexed the same way.
	 */
	private static final String[] TABS = { "tab_check_engine", "tab_scan", "tab_recall", "tab_settings", "tab_smog" };
	/** What each tab shows once it has read the car or the backend and closed its progress dialog. */
	private static final String[] SHOWS = { "P0420", "Coolant Temperature", "Engine Controls", "Software Version",
			"Turn vehicle key to ON position." };

	private AppDriver driver;

	@After
	public void close() {
		driver.close();
	}

	/**
	 * Idles 10 ms so the fragment transaction commits before asking which fragment fills
	 * realtabcontent.
	 */
	private static Fragment shown(AppMainFragmentActivity tabs) {
		AppDriver.idle(10);
		return tabs.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** Waits until the tab shows the text and has closed its progress dialogs. */
	private static boolean settled(AppMainFragmentActivity tabs, String shows) {
		return AppDriver.waitFor(() -> AppDriver.text(tabs.getWindow().getDecorView()).contains(shows)
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void menuItemsOpenTheirTabsWithTheirOwnBackStacks() throws Exception {
		driver = new AppDriver();
		Preferences.setOBDMACAddCurr(AppDriver.ADAPTER_ADDRESS);
		Preferences.setVIN_Curr("1D4GP00R55B123456");
		VehicleSteps.saved("1D4GP00R55B123456", "Van", 2005, "Dodge", "Caravan", 3.3f, 100505472L);
		MenuActivity menu = AppDriver.show(MenuActivity.class, null);
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("connected to your vehicle")));
		VehicleSteps.ok();

		AppDriver.png(menu.getWindow().getDecorView(), new File("target/menu.png"));
		ListView items = menu.findViewById(R.id.listMenu);
		for (int i = 0; i < TABS.length; i++) {
			// getView builds the row for index i to pass as the clicked view, so the list does not
			// need to be laid out.
			items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
			Intent opened = shadowOf(menu).getNextStartedActivityForResult().intent;
			ActivityController<AppMainFragmentActivity> controller = Robolectric.buildActivity(AppMainFragmentActivity.class, opened).setup();
			AppMainFragmentActivity tabs = controller.get();
			// The menu_name extra is the failure message, so a failing run shows which item opened
			// the wrong tab.
			assertEquals(opened.getStringExtra("menu_name"), TABS[i], tabs.mCurrentTab);
			assertTrue(SHOWS[i], settled(tabs, SHOWS[i]));
			if (i == 0) {
				tabs.findViewById(R.id.btnFreezeFrame).performClick();
				assertEquals(FreezeFrameFragment.class, shown(tabs).getClass());
				assertTrue(settled(tabs, "Freeze Frame"));
				TabHost host = tabs.findViewById(android.R.id.tabhost);
				// Index 3 is the settings tab; switching there and back must keep Freeze Frame on
				// top of the check-engine tab's stack.
				host.setCurrentTab(3);
				assertEquals(SettingsTabFragment.class, shown(tabs).getClass());
				assertTrue(settled(tabs, SHOWS[3]));
				host.setCurrentTab(0);
				assertEquals(FreezeFrameFragment.class, shown(tabs).getClass());
				assertTrue(settled(tabs, "Freeze Frame"));
				tabs.onBackPressed();
				assertEquals(CheckEngineTabFragment.class, shown(tabs).getClass());
				assertTrue(settled(tabs, SHOWS[0]));
			}
			if (i < TABS.length - 1) {
				// Back on a tab's root fragment finishes the activity, and the controller is then
				// taken down before the next item opens.
				tabs.onBackPressed();
				assertTrue(tabs.isFinishing());
				controller.pause().stop().destroy();
			} else {
				tabs.findViewById(R.id.imgVehicle).performClick();
				assertTrue(tabs.isFinishing());
				// The tab's result code is handed to the menu by hand, and once it arrives the
				// menu finishes as well.
				shadowOf(menu).receiveResult(opened, shadowOf(tabs).getResultCode(), null);
				assertTrue(menu.isFinishing());
			}
		}
	}
}
