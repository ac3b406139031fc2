/*
 * Turns a Serializable object into a Base64 string of its Java serialization and back, so it can
 * be stored as text.
 */
package com.raldalix.alive.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An object to a storable string and back.
 */
public class SerializeUtil {

	public static String serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		// NO_WRAP keeps the string on one line, and deSerialize decodes with the same flag.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/** Null for an empty string. */
	public static Object deSerialize(String text) throws IOException, ClassNotFoundException {
		if (StringUtil.isEmpty(text)) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			// The stream is closed even when readObject throws.
			in.close();
		}
	}
}
