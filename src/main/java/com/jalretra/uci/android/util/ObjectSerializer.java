/*
 * Converts a Serializable into a Base64 string of its Java serialization bytes so it fits in a
 * SharedPreferences entry, and deserialize reverses this. Both sides use NO_WRAP, so the stored
 * text has no line breaks and decodes with the same flag.
 */
package com.jalretra.uci.android.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a string that a SharedPreferences entry can hold (Java
 * serialization, Base64 text) and back.
 */
public class ObjectSerializer {

	private static final String TAG = "ObjectSerializer";

	public static String serialize(Serializable obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		// Closing the object stream before toByteArray flushes its buffered bytes into the array.
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * A null or empty string is an entry never stored, and gives null.
	 */
	public static Object deserialize(String str) throws IOException, ClassNotFoundException {
		if (str == null || str.length() == 0) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str,
				Base64.NO_WRAP)));
		// finally closes the stream even when readObject throws, for example
		// ClassNotFoundException for a class the app lacks.
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
