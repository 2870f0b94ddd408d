/*
 * Gives every instance the same random UUID for the app process. The first construction reads it
 * from a private preferences file, or makes and stores one; later constructions and getDeviceUuid
 * reuse the static copy.
 */
package com.jalretra.uci.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id this installation sends to the backend as its device id. Made once, at random, and kept in
 * its own preferences file, so it stays the same until the app's data is cleared.
 */
public class DeviceUuidFactory {

	private static final String TAG = "DeviceUuidFactory";
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";

	private static UUID uuid;

	public DeviceUuidFactory(Context context) {
		// Locking on the class keeps two first constructions on different threads from making two
		// different ids.
		synchronized (DeviceUuidFactory.class) {
			if (uuid == null) {
				SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
				String id = prefs.getString(PREFS_DEVICE_ID, null);
				if (id != null) {
					uuid = UUID.fromString(id);
				} else {
					uuid = UUID.randomUUID();
					prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
				}
			}
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
