/*
 * Drives the app end to end under Robolectric. The constructor brings up the backend server and
 * the ELM327 adapter host for a paired device before any screen starts, and close stops both. In
 * between, tests start screens with show, move on with follow, run queued work with idle or
 * waitFor, and read results through dialog, text and png. The host reaches the app only through
 * the socket of the app's BluetoothConnectService.
 */
package com.jalretra.uci.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.adapter.Elm327Adapter;
import stubs.adapter.Elm327Host;
import stubs.backend.BackendServer;

/**
 * Runs the app as a user would in its host Robolectric: the backend stand-in on 127.0.0.1, the adapter
 * stand-in paired and serving the app's socket; starts screens, follows the screens they start, lets
 * the main looper and the app's worker threads run, and reads what a screen shows.
 */
public class AppDriver {

	public static final String ADAPTER_NAME = "OBDII";
	public static final String ADAPTER_ADDRESS = "00:1D:A5:68:98:8B";

	/**
	 * The Elm327Adapter built from the profile; adapter wraps it as the Elm327Host.
	 */
	public final Elm327Adapter car;
	public final Elm327Host adapter;
	public final BluetoothDevice device;

	public AppDriver() throws IOException {
		this("vehicle_profile.properties");
	}

	public AppDriver(String profile) throws IOException {
		// A spinner tells its listener of a new selection after its next layout, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// a new start shows no dialog yet (Utils keeps its last one in a static field)
		Utils.dialog = null;
		BackendServer.start();
		// Granted up front, so screens that ask for Bluetooth and location permissions find them
		// already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
		car = new Elm327Adapter(profile);
		adapter = new Elm327Host(car);
		device = Elm327Host.pair(ADAPTER_NAME, ADAPTER_ADDRESS);
		// The supplier reads the socket each time it is called and gives null while the app has no
		// BluetoothConnectService.
		adapter.serve(() -> {
			BluetoothConnectService service = JalreTraApplication.getAppContext().getBtConnectService();
			return service == null ? null : service.mmSocket;
		});
	}

	public void close() {
		adapter.stop();
		BackendServer.stop();
	}

	/** Creates, starts, resumes and shows a screen. */
	public static <T extends Activity> T show(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		// setup() runs create, start, post-create and resume, then makes the window visible, so
		// the layout exists on return.
		return controller.setup().get();
	}

	/** Shows the screen that {@code from} started last, or null. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// An implicit intent, with no component, also gives null, since no class can be loaded for
		// it.
		if (next == null || next.getComponent() == null) {
			return null;
		}
		try {
			// The intent is passed on, so the new screen sees the extras that from set.
			return show((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, its delayed messages included, for the given time. */
	public static void idle(long millis) {
		// Moves the looper's clock forward and runs every message that falls due within that span,
		// delayed ones included.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Lets the main looper and the app's threads run until the condition holds (at most 15 s). */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// idle runs only what is already due, without moving the clock; the sleep between
			// rounds lets the app's worker threads post their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The dialog that Utils shows last, if it is showing. */
	public static Dialog dialog() {
		// Returns null both when Utils has shown no dialog and when its last dialog was dismissed.
		return Utils.dialog != null && Utils.dialog.isShowing() ? Utils.dialog : null;
	}

	/** The visible text of a view tree: text views, and the text of loaded web pages. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view is skipped with its whole subtree, so text under an invisible parent is
		// never read.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			// Data given to loadDataWithBaseURL wins over plain loadData; a WebView with neither
			// adds nothing.
			String data = shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
					? shadowOf((WebView) view).getLastLoadDataWithBaseURL().data
					: shadowOf((WebView) view).getLastLoadData() != null
							? shadowOf((WebView) view).getLastLoadData().data : null;
			if (data != null) {
				out.append(Html.fromHtml(data).toString().trim()).append('\n');
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Any TextView subclass counts, buttons and edit fields included; empty text adds no
			// line.
			out.append(((TextView) view).getText()).append('\n');
		}
		// Children are visited depth first in child order, so lines appear in the order the views
		// are nested.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Writes a PNG of the view tree as it is drawn. */
	public static void png(View view, File file) throws IOException {
		// A view not yet laid out has a width or height of 0, so a 480 by 800 bitmap is used
		// instead.
		int width = view.getWidth() > 0 ? view.getWidth() : 480;
		int height = view.getHeight() > 0 ? view.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
