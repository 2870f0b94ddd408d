/*
 * Static helpers the screens call directly: custom dialogs built from one layout, network and
 * input checks, hashing and name formatting for the cause tables, unit conversion, and a usage
 * session's lifecycle. The dialog helpers share the static dialog field, which the button
 * listeners use to dismiss what was shown last. onDeviceConnected writes a session row and sets
 * the session id and running flag in Preferences. onDeviceDisconnect clears that flag first and
 * then reports the row, so each report needs a connect that set the flag.
 */
package com.jalretra.uci.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.activity.GlobalOptActivity;
import com.jalretra.uci.android.activity.VehicleIdentificationActivity;
import com.jalretra.uci.android.beans.SessionResponseBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.parser.JsonHelper;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Static helpers shared by the screens: the app's dialogs, network and input checks, unit
 * conversion, and the usage session kept while the adapter is connected.
 */
public class Utils {

	private static final String TAG = "Utils";

	/**
	 * The last dialog shown by the methods below; its buttons' listeners dismiss it.
	 */
	public static Dialog dialog;

	/** The generic-mode offer, so that a second loss of network does not stack another one. */
	private static Dialog genericModeDialog;

	/**
	 * Shows an alert with an OK button and, when cancelText is neither null nor empty, a cancel
	 * button. It is built on the activity's UI thread, so it may be called from a worker thread.
	 */
	public static void displayAlertDialog(final Activity activity, final String title,
			final String msg, final String okText, final String cancelText,
			final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
		// runOnUiThread lets worker threads call this. On the UI thread the body runs at once, so
		// dialog already holds the new alert when the method returns.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog alert = createDialog(activity, R.layout.custom_dialog_layout, title, okText,
						cancelText, okListener, cancelListener);
				((TextView) alert.findViewById(R.id.text)).setText(msg);
				dialog = alert;
				alert.show();
			}
		});
	}

	/**
	 * Shows a title over a list of bullet lines (none when bullets is null) with OK and, when
	 * cancelText is neither null nor empty, a cancel button.
	 */
	public static void showCustomDialog(Activity activity, ArrayList<String> bullets, String title,
			String okText, String cancelText, View.OnClickListener okListener,
			View.OnClickListener cancelListener) {
		// Builds views directly, without runOnUiThread, so callers are on the UI thread.
		Dialog custom = createDialog(activity, R.layout.custom_dialog_layout, title, okText,
				cancelText, okListener, cancelListener);
		// The plain message view is hidden. Bullet rows go into layoutContent, one inflated row
		// per string in list order; an empty list leaves just the title and buttons.
		custom.findViewById(R.id.text).setVisibility(View.GONE);
		if (bullets != null) {
			LinearLayout layoutContent = (LinearLayout) custom.findViewById(R.id.layoutContent);
			LayoutInflater inflater = LayoutInflater.from(activity);
			for (String bullet : bullets) {
				// Passing the parent with attachToRoot false applies the row's layout parameters
				// without attaching it; addView then adds it below the earlier rows.
				View row = inflater.inflate(R.layout.bullet_text_layout, layoutContent, false);
				((TextView) row.findViewById(R.id.txt)).setText(bullet);
				layoutContent.addView(row);
			}
		}
		dialog = custom;
		custom.show();
	}

	private static Dialog createDialog(Activity activity, int layout, String title, String okText,
			String cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		Dialog d = new Dialog(activity, R.style.Theme_Dialog);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(layout);
		// Not cancelable, so back and outside taps do nothing; only a button listener that
		// dismisses it closes it.
		d.setCancelable(false);
		((TextView) d.findViewById(R.id.title)).setText(title);
		Button btnOk = (Button) d.findViewById(R.id.btnOk);
		btnOk.setText(okText);
		btnOk.setOnClickListener(okListener);
		Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
		// A null or empty cancelText hides the cancel button, and cancelListener is then never
		// attached.
		if (cancelText == null || cancelText.length() == 0) {
			btnCancel.setVisibility(View.GONE);
		} else {
			btnCancel.setText(cancelText);
			btnCancel.setOnClickListener(cancelListener);
		}
		return d;
	}

	/**
	 * The help text (HTML from the backend) in a dialog with a close button.
	 */
	public static void showHelpDialog(Activity activity, String html) {
		final Dialog help = new Dialog(activity, R.style.Theme_Dialog);
		help.requestWindowFeature(Window.FEATURE_NO_TITLE);
		help.setContentView(R.layout.help_dialog_layout);
		WebView webview = (WebView) help.findViewById(R.id.webview);
		// The HTML string is loaded directly as UTF-8 text/html; no page is fetched.
		webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		help.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the local help reference, not the shared dialog field, so it closes
				// this dialog even if another was shown since.
				help.dismiss();
			}
		});
		dialog = help;
		help.show();
	}

	/**
	 * Offline: offers generic mode, which needs no backend. Shown once while it stays open.
	 */
	public static void showGenericModeAlert(final Activity activity) {
		// isShowing is checked as well as null: once the offer is dismissed, the stale reference
		// no longer blocks a new one.
		if (genericModeDialog != null && genericModeDialog.isShowing()) {
			return;
		}
		displayAlertDialog(activity, activity.getString(R.string.app_name),
				activity.getString(R.string.internet_connectivity_required_for_this_functionality_),
				activity.getString(R.string.generic_mode), activity.getString(R.string.btn_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Generic mode starts GlobalOptActivity and finishes the current screen,
						// so back does not return to it.
						activity.startActivity(new Intent(activity, GlobalOptActivity.class));
						activity.finish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		// Relies on dialog already being set by displayAlertDialog, which happens at once when
		// this is called on the UI thread.
		genericModeDialog = dialog;
	}

	/**
	 * The adapter was disconnected. okListener runs on OK; without one OK only closes the alert.
	 */
	public static void showDeviceDisconnectedDialog(Activity activity, View.OnClickListener okListener) {
		// The default listener dismisses through the shared dialog field.
		if (okListener == null) {
			okListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
		}
		// A null cancelText leaves only the OK button.
		displayAlertDialog(activity, activity.getString(R.string.app_name),
				activity.getString(R.string.dongle_disconnected_msg), activity.getString(R.string.btn_ok),
				null, okListener, null);
	}

	/**
	 * Location is off: offers the location settings, which return with request 1010.
	 */
	public static void showProviderDisabledDialog(final Activity activity) {
		displayAlertDialog(activity, activity.getString(R.string.app_name),
				"Location services are off. Please enable them to find nearby stores.", "Settings",
				activity.getString(R.string.btn_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The result arrives in the activity's onActivityResult with
						// REQUEST_GPS_PROVIDER_ENABLE.
						activity.startActivityForResult(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS),
								Constants.REQUEST_GPS_PROVIDER_ENABLE);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, which counts as offline; a
		// network that is present but not connected is offline too.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Leaves generic mode for the vehicle identification screen, which needs the backend. Offline
	 * it asks for the network and opens the settings with request 2010, on whose return the caller
	 * tries again.
	 */
	public static void switchToNormalMode(final Activity activity) {
		if (isNetworkAvailable(activity)) {
			// The current VIN is cleared first, so identification starts with no vehicle selected.
			Preferences.setVIN_Curr(null);
			activity.startActivity(new Intent(activity, VehicleIdentificationActivity.class));
			activity.finish();
		} else {
			displayAlertDialog(activity, "Web Connection Required",
					"Internet connection is required for portions of the JalreTra app to function. Please enable access at this time.",
					"OK", null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							activity.startActivityForResult(new Intent("android.settings.SETTINGS"),
									Constants.REQUEST_SETTINGS);
						}
					}, null);
		}
	}

	public static boolean validEmail(String email) {
		// Null gives false rather than throwing, and the whole string must match the platform's
		// e-mail pattern, not just part of it.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * SHA-1 of the UTF-8 text, as 40 lower-case hex digits.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff widens the signed byte to 0..255, so each byte gives exactly two digits: -1
			// gives ff and 10 gives 0a.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * The model as it goes into the cause table's name (and to the backend that names the table):
	 * trimmed, each run of characters other than letters and digits made one underscore, so
	 * "Grand Cherokee" gives "Grand_Cherokee" and "F-150 / 250" gives "F_150_250".
	 */
	public static String validateModelName(String model) {
		if (model == null) {
			return null;
		}
		// Trimming first keeps outer spaces from becoming leading or trailing underscores.
		return model.trim().replaceAll("[^A-Za-z0-9]+", "_");
	}

	/**
	 * The cause table of a vehicle, given as its bean or, without one, by its VIN: make_model_year,
	 * as the generic table Generic_Generic_1800. Null when the vehicle or its make or model is
	 * unknown.
	 */
	public static String getTroubleCauseTableName(VehicleIdentificationBean bean, String vin) {
		// The vehicle is looked up by VIN only when no bean is given; with no bean and a null or
		// empty VIN the result is null.
		if (bean == null && vin != null && vin.length() > 0) {
			DBHelper db = new DBHelper(JalreTraApplication.getAppContext());
			bean = db.getVehicleIdentificationForVIN(vin);
			db.close();
		}
		if (bean == null || bean.getMake() == null || bean.getModel() == null) {
			return null;
		}
		// An unknown year (-1) is sent to the backend as "", and so is missing from the name too.
		String year = bean.getYear() == -1 ? "" : Integer.toString(bean.getYear());
		// Example: make "Alpha", model "Beta 2" and year -1 give "Alpha_Beta_2_", keeping the
		// trailing underscore.
		return validateModelName(bean.getMake()) + "_" + validateModelName(bean.getModel()) + "_" + year;
	}

	/**
	 * Degrees Celsius to Fahrenheit.
	 */
	public static float getImperialUnit(float celsius) {
		// 100 gives 212 and -40 gives -40; the float constants keep 9 / 5 from truncating to 1 as
		// integer math would.
		return celsius * 9f / 5f + 32f;
	}

	public static void closekeypad(EditText editText, Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Hands the message to an e-mail app, addressed to the error address.
	 */
	public static void sendEmail(String subject, String body, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// message/rfc822 narrows the chooser mostly to mail apps, and createChooser shows the
		// picker every time instead of a remembered default.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { Constants.EMAIL_ERROR });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(Intent.createChooser(intent, "Send mail..."));
	}

	/**
	 * The adapter is connected to the current vehicle: starts a usage session, a row in
	 * vehicle_session_info that the screens flag as they are used. Its id and running status are
	 * kept in Preferences; then the handler, when given, gets what 1001.
	 */
	public static void onDeviceConnected(Activity activity, Handler handler) {
		VehicleSessionInfoBean session = new VehicleSessionInfoBean();
		DBHelper db = new DBHelper(activity);
		// When no vehicle is found, the session keeps the bean's defaults for make, model, year
		// and engine size.
		VehicleIdentificationBean vehicle = db.getVehicleIdentificationForVIN(Preferences.getVIN_Curr());
		if (vehicle != null) {
			session.setCar_make(vehicle.getMake());
			session.setCar_model(vehicle.getModel());
			// The vehicle's unknown year and engine size (-1) are 0 ("") in the session.
			session.setCar_year(vehicle.getYear() == -1 ? 0 : vehicle.getYear());
			session.setEngine_size(vehicle.getEngineSize() == -1 ? 0 : vehicle.getEngineSize());
		}
		session.setUser(Preferences.getEmail());
		session.setMachine_id(Preferences.getOBDMACAddCurr());
		// DeviceUuidFactory gives the same id for every session of this installation.
		session.setDevice_id(new DeviceUuidFactory(activity).getDeviceUuid().toString());
		session.setDevice_type("android");
		session.setDate(System.currentTimeMillis());
		int sessionId = db.insertVehicleSessionInfo(session);
		db.close();
		AndroidLog.appendLog(TAG, "Session created: " + sessionId);

		Preferences.setSessionId(sessionId);
		// insertVehicleSessionInfo returns the new row's id. An id of 0 or less leaves the running
		// flag false, so onDeviceDisconnect sends nothing for this connection.
		Preferences.setSessionStatus(sessionId > 0);
		if (handler != null) {
			handler.sendEmptyMessage(Constants.HANDLER_MESSAGE_SESSION_CREATED);
		}
	}

	/**
	 * The adapter was disconnected: reports the running session to the backend (createreport) on
	 * a worker thread. The screens call this on every disconnect event, often twice for one
	 * disconnect; only the first call for a running session sends it.
	 */
	public static void onDeviceDisconnect(Activity activity, int id) {
		if (!Preferences.getSessionStatus()) {
			return;
		}
		// The flag is cleared before any database or network work. A second call for the same
		// disconnect returns at once, even while the first report is still running, and a later
		// call never resends a failed report.
		Preferences.setSessionStatus(false);

		DBHelper db = new DBHelper(activity);
		// id picks the row to report; the running flag, not id, decides whether anything is sent.
		VehicleSessionInfoBean session = db.getVehicleSessionInfo(id);
		db.close();
		// A missing row, or no JSON for it, ends the call silently with the flag already cleared.
		if (session == null) {
			return;
		}
		final String json = JsonHelper.getJsonForVehicleSession(session);
		if (json == null) {
			return;
		}
		// The worker keeps the application context, not the activity, so the request can outlive a
		// screen that finishes meanwhile.
		final Context context = activity.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					APIRequest apiRequest = new APIRequest(Constants.URL_CREATE_REPORT);
					apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
					apiRequest.addParam("data", json);
					ServiceResponse response = apiRequest.execute(context);
					// Without data, the exception type is logged; any thrown exception is caught
					// and logged too, and nothing reaches the UI.
					if (response.getData() != null) {
						SessionResponseBean bean = JsonHelper.parseSessionResponse(response.getData()
								.toString());
						if (bean != null) {
							AndroidLog.appendLog(TAG, "Session report: " + bean.getSuccess() + " "
									+ bean.getMessage());
						}
					} else {
						AndroidLog.appendLog(TAG, "Session report failed: "
								+ response.getResponseExceptionType());
					}
				} catch (Exception e) {
					AndroidLog.e(TAG, "Session report failed: " + e.getMessage());
				}
			}
		}).start();
	}
}
