/*
 * Logs data-connection state changes and a coarse signal-strength rating through
 * AndroidLog.appendLog. It does nothing else with these values, and its callbacks only fire once
 * it is registered with a TelephonyManager.
 */
package com.jalretra.uci.android.listener;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.brivetia.crashlog.AndroidLog;

public class MyNetworkListener extends PhoneStateListener {
    private static final String TAG = "MyNetworkListener";

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
	super.onDataConnectionStateChanged(state, networkType);
	// Any other state value is ignored without logging.
	switch (state) {
	case TelephonyManager.DATA_DISCONNECTED:
	    AndroidLog.appendLog(TAG, "DataConnection-state DisConnected");
	    break;
	case TelephonyManager.DATA_CONNECTING:
	    AndroidLog.appendLog(TAG, "DataConnection-state Connecting");
	    break;
	case TelephonyManager.DATA_CONNECTED:
	    AndroidLog.appendLog(TAG, "DataConnection-state Connected");
	    break;
	case TelephonyManager.DATA_SUSPENDED:
	    AndroidLog.appendLog(TAG, "DataConnection-state Suspended");
	    break;
	}
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
	super.onSignalStrengthsChanged(signalStrength);
	int mStrength = 0;

	if (signalStrength.isGsm()) {
	    mStrength = signalStrength.getGsmSignalStrength();
	} else {
	    // EVDO dBm is preferred, then CDMA dBm, taking the first negative reading; -89 dBm maps to
	    // (-89 + 113) / 2 = 12, rated Good. With no negative reading mStrength stays 0 and logs
	    // Signal Lost.
	    int strength = -1;
	    if (signalStrength.getEvdoDbm() < 0) {
		strength = signalStrength.getEvdoDbm();
	    } else if (signalStrength.getCdmaDbm() < 0) {
		strength = signalStrength.getCdmaDbm();
	    }
	    // Convert dBm to the GSM 0..31 scale
	    if (strength < 0)
		mStrength = Math.round((strength + 113.0F) / 2.0F);
	}

	// 99 is the GSM value for unknown strength. Bands are 0 to 2 or 99 lost, 3 to 6 low, 7 to 10
	// average, 11 to 19 good, and 20 or more great.
	if (mStrength > 2 && mStrength != 99) {
	    if (mStrength >= 20) {
		AndroidLog.appendLog(TAG, "Signal Great");
	    } else if (mStrength > 10) {
		AndroidLog.appendLog(TAG, "Signal Good");
	    } else if (mStrength > 6 && mStrength <= 10) {
		AndroidLog.appendLog(TAG, "Signal Average");
	    } else if (mStrength <= 6) {
		AndroidLog.appendLog(TAG, "Signal Low");
	    }

	} else {
	    AndroidLog.appendLog(TAG, "Signal Lost");
	}
    }
}
