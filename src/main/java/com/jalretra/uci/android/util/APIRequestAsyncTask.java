/*
 * Runs one APIRequest on a background thread and hands the resulting ServiceResponse to a
 * ServiceCallHelper together with the caller's callTo label; on failure it hands over a response
 * built to describe the failure instead. The constructor starts listening for phone-state changes
 * and checks the Wi-Fi level at once, so logging and toasts begin when the task is created, not
 * when it is executed. onPreExecute shows an optional blocking progress dialog. doInBackground
 * turns each network exception type into a ResponseExceptionType. onPostExecute dismisses the
 * dialog, stops the phone listener, drops the broadcast receiver and only then calls the helper.
 * The inner listener shares isNetworkConnected and strNetworkType with the task to word its
 * toasts.
 */
package com.jalretra.uci.android.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;
import com.quarovel.obdwebservice.TokenExpiredException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * An asynchronous task that executes an {@link APIRequest}, optionally shows a
 * progress dialog and hands the {@link ServiceResponse} to a
 * {@link ServiceCallHelper}. While it runs, changes of the data connection and
 * signal strength are logged.
 */
public class APIRequestAsyncTask extends
		AsyncTask<APIRequest, Void, ServiceResponse> {

	/**
	 * Log tag for the task and its Wi-Fi checks; the inner listener declares its own tag.
	 */
	private static final String TAG = "APIRequestAsyncTask";

	private Context context = null;
	/**
	 * Holds the last result. doInBackground returns this field even when no request array is
	 * passed, so a fresh task returns null in that case.
	 */
	private ServiceResponse serviceResponse = null;
	/**
	 * Created in the constructor even when showProgressDialog is false, so it is never null here;
	 * isShowing alone decides whether a dismiss happens.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Returned to the helper with the response, so one helper can tell several calls apart; it
	 * also prefixes the response log tag.
	 */
	private String callTo = null;
	private ServiceCallHelper serviceCallHelper = null;
	private boolean showProgressDialog = true;

	private TelephonyManager telephonyManager;
	/**
	 * Readable cellular type, set only on a DATA_CONNECTED event. It is null until then and keeps
	 * its last value when the type is not listed.
	 */
	private String strNetworkType;
	private CustomeNetworkListener customPhoneListener;

	/**
	 * Set true on the first DATA_CONNECTED event and never reset, so signal toasts keep appearing
	 * even after a later disconnect.
	 */
	private boolean isNetworkConnected = false;

	/**
	 * Wi-Fi rating receiver; onPostExecute unregisters it and then sets the field to null.
	 */
	private BroadcastReceiver BROADCAST_RECEIVER = null;

	/**
	 * Must run on a thread that can create a ProgressDialog and show toasts, since it builds the
	 * dialog and may toast through getWifi_Signal_Strength.
	 */
	public APIRequestAsyncTask(Context context, String callTo,
			ServiceCallHelper serviceCallHelper, boolean showProgressDialog) {
		this.context = context;
		this.callTo = callTo;
		this.progressDialog = new ProgressDialog(this.context);
		this.serviceCallHelper = serviceCallHelper;
		this.showProgressDialog = showProgressDialog;

		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		customPhoneListener = new CustomeNetworkListener();
		// Registered here rather than in onPreExecute, so callbacks can arrive before execute is
		// called; onPostExecute removes the registration with LISTEN_NONE.
		telephonyManager.listen(customPhoneListener,
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
						| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		BROADCAST_RECEIVER = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					List<ScanResult> wifiScanList = wifi.getScanResults();
					for (ScanResult result : wifiScanList) {
						String bssid = result.BSSID;
						// Only the scan entry whose BSSID matches the connected access point is
						// rated; every other entry is skipped.
						if (bssid
								.equals(wifi.getConnectionInfo().getBSSID())) {
							int level = WifiManager.calculateSignalLevel(wifi
									.getConnectionInfo().getRssi(), 4);
							int strength = level * 100 / result.level;
							int signalState = 0;
							// Lower bounds are inclusive: 100 or more gives 4, 75 to 99 gives 3,
							// 50 to 74 gives 2, 25 to 49 gives 1. Anything lower stays 0, falls to
							// default and logs nothing.
							if (strength >= 100) {
								signalState = 4;
							} else if (strength >= 75) {
								signalState = 3;
							} else if (strength >= 50) {
								signalState = 2;
							} else if (strength >= 25) {
								signalState = 1;
							}
							String signal = "\nDifference :" + strength
									+ " signal state:" + signalState;
							// Each rated state is appended to the log and also shown as a short
							// toast.
							switch (signalState) {
							case 1:
								AndroidLog.appendLog(TAG, "Wifi-Signal is low");
								Toast.makeText(context,
										"Wifi-Signal is low",
										Toast.LENGTH_SHORT).show();
								break;
							case 2:
								AndroidLog.appendLog(TAG,
										"Wifi-Signal is average");
								Toast.makeText(context,
										"Wifi-Signal is average",
										Toast.LENGTH_SHORT).show();
								break;
							case 3:
								AndroidLog.appendLog(TAG, "Wifi-Signal is good");
								Toast.makeText(context,
										"Wifi-Signal is good",
										Toast.LENGTH_SHORT).show();
								break;
							case 4:
								AndroidLog.appendLog(TAG,
										"Wifi-Signal is great");
								Toast.makeText(context,
										"Wifi-Signal is great",
										Toast.LENGTH_SHORT).show();
								break;

							default:
								break;
							}
						}
					}
				}
			}
		};

		// The Wi-Fi level is read only once, when the task is built.
		getWifi_Signal_Strength();

	}

	@Override
	protected synchronized void onPreExecute() {

		// The dialog is not cancelable, so it stays on screen until a dismiss call removes it.
		if (showProgressDialog) {
			progressDialog.setMessage("Loading....");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			progressDialog.show();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * Synchronized on the task like the other hooks, so these hooks never overlap for one
	 * instance. Only the first request in the array is executed.
	 */
	@Override
	protected synchronized ServiceResponse doInBackground(APIRequest... apiReq) {

		if (apiReq != null) {
			// The IOException subclasses are caught before IOException itself. Java rejects the
			// reverse order, and this order gives each subclass its own ResponseExceptionType.
			try {
				serviceResponse = apiReq[0].execute(context);
			} catch (ConnectTimeoutException e) {
				// Every caught failure replaces the result with a new ServiceResponse that has
				// null data and a type, so the helper gets a response object instead of an
				// exception.
				serviceResponse = new ServiceResponse();
				serviceResponse.setData(null);
				serviceResponse
						.setResponseExceptionType(ServiceResponse.ResponseExceptionType.CONNECTION_TIMEOUT);
				e.printStackTrace();
				if ((progressDialog != null) && progressDialog.isShowing()) {
					AndroidLog.d(TAG, "Dismiss progress dialog...");
					progressDialog.dismiss();
				}
			} catch (SocketTimeoutException e) {
				serviceResponse = new ServiceResponse();
				serviceResponse.setData(null);
				serviceResponse
						.setResponseExceptionType(ServiceResponse.ResponseExceptionType.RESPONSE_TIMEOUT);
				e.printStackTrace();
			} catch (SocketException e) {
				serviceResponse = new ServiceResponse();
				serviceResponse.setData(null);
				serviceResponse
						.setResponseExceptionType(ServiceResponse.ResponseExceptionType.NOCONNECTION);
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				serviceResponse = new ServiceResponse();
				serviceResponse.setData(null);
				serviceResponse
						.setResponseExceptionType(ServiceResponse.ResponseExceptionType.CLIENT_PROTOCOL_EXCEPTION);
				e.printStackTrace();
			} catch (IOException e) {
				// Any IOException not matched by the more specific handlers above lands here.
				serviceResponse = new ServiceResponse();
				serviceResponse.setData(null);
				serviceResponse
						.setResponseExceptionType(ServiceResponse.ResponseExceptionType.IOEXCEPTION);
				e.printStackTrace();
			} catch (TokenExpiredException e) {
				/*
				 * The request reports an expired token with
				 * TokenExpiredException
				 */
				AndroidLog.d(TAG, "Token Expired...");

				serviceResponse = new ServiceResponse();
				serviceResponse.setData(null);
				serviceResponse
						.setResponseExceptionType(ServiceResponse.ResponseExceptionType.TOKEN_EXPIRED);
				e.printStackTrace();
			}
		}
		// Null only when apiReq was null on a fresh task; onPostExecute then skips the helper
		// call.
		return serviceResponse;
	}

	@Override
	protected synchronized void onPostExecute(ServiceResponse response) {

		if ((progressDialog != null) && progressDialog.isShowing()) {
			AndroidLog.d(TAG, "Dismiss progress dialog...");
			progressDialog.dismiss();
		}

		// Stop listening once the request has finished.
		if (telephonyManager != null) {
			telephonyManager.listen(customPhoneListener,
					PhoneStateListener.LISTEN_NONE);
		}

		// Any exception from unregistering, such as for a receiver that is not registered, is
		// ignored so that the helper call below still runs.
		try {
			context.unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER = null;
		} catch (Exception ignore) {
		}

		// A null response ends the task here, and the helper is not called.
		if (response != null) {
			// Response data is logged at error level whenever it is present, whatever the outcome.
			if (response.getData() != null)
				AndroidLog.e(callTo + " Response: ", ""
						+ response.getData().toString());

			this.serviceCallHelper.onServiceCallCompleted(response, callTo);
		}
	}

	/**
	 * An inner class, so it can write the task's isNetworkConnected and strNetworkType and use its
	 * context for toasts.
	 */
	private class CustomeNetworkListener extends PhoneStateListener {
		private static final String TAG = "MyNetworkListener";

		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
			super.onDataConnectionStateChanged(state, networkType);
			// DISCONNECTED, CONNECTING and SUSPENDED are only logged and do not clear
			// isNetworkConnected.
			switch (state) {
			case TelephonyManager.DATA_DISCONNECTED:
				AndroidLog.appendLog(TAG, "DataConnection-state DisConnected");
				break;
			case TelephonyManager.DATA_CONNECTING:
				AndroidLog.appendLog(TAG,
						"DataConnection-state Connecting");
				break;
			case TelephonyManager.DATA_CONNECTED:
				AndroidLog.appendLog(TAG, "DataConnection-state Connected");
				isNetworkConnected = true;
				// The three EVDO revisions share one label. Types with no case here leave
				// strNetworkType unchanged.
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					strNetworkType = "Unknown";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					strNetworkType = "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					strNetworkType = "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					strNetworkType = "UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					strNetworkType = "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					strNetworkType = "EVDO";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					strNetworkType = "1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					strNetworkType = "HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					strNetworkType = "HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					strNetworkType = "HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					strNetworkType = "iDen";
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					strNetworkType = "eHRPD";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					strNetworkType = "LTE";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					strNetworkType = "HSPA+";
					break;
				}
				break;

			case TelephonyManager.DATA_SUSPENDED:
				AndroidLog.appendLog(TAG, "DataConnection-state Suspended");
				break;
			}
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);

			// Uses a GSM ASU-style value. It stays 0 when neither EVDO nor CDMA reports a negative
			// dBm, and the first branch below treats 0 as signal lost.
			int mStrength = 0;
			if (signalStrength.isGsm()) {
				mStrength = signalStrength.getGsmSignalStrength();
			} else {
				int evdoDbm = signalStrength.getEvdoDbm();
				int cdmaDbm = signalStrength.getCdmaDbm();

				int levelDbm;
				if (evdoDbm < 0) { // means EVDO is the active network
					levelDbm = evdoDbm;
				} else {
					if (cdmaDbm < 0) {
						levelDbm = cdmaDbm; // means use CDMA/1xRTT
					} else {
						levelDbm = -1;
					}
				}
				// Example: -85 dBm gives (-85 + 113) / 2 = 14, rated good; -113 dBm gives 0, rated
				// lost.
				if (levelDbm < 0) {
					// dBm mapped onto the GSM ASU scale
					mStrength = Math.round((levelDbm + 113.0F) / 2.0F);
				}
			}
			// This check comes first so that 99, which getGsmSignalStrength reports as unknown,
			// counts as lost rather than great. The bands are: 0 to 2 or 99 lost, 20 and up great,
			// 11 to 19 good, 7 to 10 average, 3 to 6 low.
			if (mStrength <= 2 || mStrength == 99) {
				// Always logged; the toast appears only once a data connection has been seen.
				AndroidLog.appendLog(TAG, "Signal Lost");
				if (isNetworkConnected)
					Toast.makeText(
							context,
							"Network-Signal type: " + strNetworkType
									+ " is lost", Toast.LENGTH_SHORT).show();
			} else if (mStrength >= 20) {
				AndroidLog.appendLog(TAG, "Network-Signal type: "
						+ strNetworkType + " Great");
				if (isNetworkConnected)
					Toast.makeText(
							context,
							"Network-Signal type: " + strNetworkType
									+ " is great", Toast.LENGTH_SHORT).show();

			} else if (mStrength > 10 && mStrength < 20) {
				AndroidLog.appendLog(TAG, "Network-Signal type: "
						+ strNetworkType + " Good");
				if (isNetworkConnected)
					Toast.makeText(
							context,
							"Network-Signal type: " + strNetworkType
									+ " is good", Toast.LENGTH_SHORT).show();

			} else if (mStrength > 6 && mStrength <= 10) {
				AndroidLog.appendLog(TAG, "Network-Signal type: "
						+ strNetworkType + " Average");
				if (isNetworkConnected)
					Toast.makeText(
							context,
							"Network-Signal type: " + strNetworkType
									+ " is average", Toast.LENGTH_SHORT).show();

			} else if (mStrength <= 6) {
				AndroidLog.appendLog(TAG, "Network-Signal type: "
						+ strNetworkType + " Low");
				if (isNetworkConnected)
					Toast.makeText(
							context,
							"Network-Signal type: " + strNetworkType
									+ " is low", Toast.LENGTH_SHORT).show();

			}
		}
	}

	@SuppressWarnings("deprecation")
	private void getWifi_Signal_Strength() {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			int level = WifiManager.calculateSignalLevel(wifi
					.getConnectionInfo().getRssi(), 4);
			switch (level) {
			case 1:
				AndroidLog.appendLog(TAG, "Wifi-Signal is low");
				Toast.makeText(context, "Wifi-Signal is low",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				AndroidLog.appendLog(TAG, "Wifi-Signal is average");
				break;
			case 3:
				AndroidLog.appendLog(TAG, "Wifi-Signal is good");
				break;
			case 4:
				AndroidLog.appendLog(TAG, "Wifi-Signal is great");
				break;

			default:
				break;
			}
		}
	}
}
