/*
 * Receives connectivity broadcasts, checks Utils.isNetworkAvailable, logs the result and posts it
 * to the single handler given to registerHandler.
 */
package com.jalretra.uci.android.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;

/**
 * Registered for connectivity changes. On each change it tells the registered handler whether the
 * network is up: what 0 when connected, 1 when not, with the registration's id in arg1.
 */
public class NetworkConnectionReceiver extends BroadcastReceiver {

	private static final String TAG = "NetworkConnectionReceiver";

	private Handler handler;
	private int id;

	/**
	 * A later call replaces both the handler and the id. Before any call, broadcasts are only
	 * logged.
	 */
	public void registerHandler(Handler handler, int id) {
		this.handler = handler;
		this.id = id;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean connected = Utils.isNetworkAvailable(context);
		AndroidLog.e(TAG, "Network connected: " + connected);
		if (handler != null) {
			// Example: id 5 and no network give a message with what 1 and arg1 5; arg2 is always
			// 0.
			handler.obtainMessage(connected ? 0 : 1, id, 0).sendToTarget();
		}
	}
}
