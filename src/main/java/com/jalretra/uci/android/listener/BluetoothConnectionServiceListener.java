/*
 * Callback for Bluetooth service events, each given as three integers and a Bundle.
 */
package com.jalretra.uci.android.listener;

import android.os.Bundle;

public abstract class BluetoothConnectionServiceListener {

	public abstract void bluetoothServiceCallBack(int what, int arg1, int arg2, Bundle bundle);
}
