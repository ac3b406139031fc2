/*
 * Stores string and JSON values as files under the app cache directory and reads them back,
 * dropping entries whose deadline has passed. Instances are shared per name through a static map,
 * so every get with one name uses one directory. The put methods go through write, and every read
 * path goes through read, which also deletes expired files. getRomObjectList scans the directory
 * with that same read to list the entries still alive.
 */
package com.raldalix.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

// A small file cache: one file per key, its first line the expiry time in ms (0 = never), the value after it.
public class ACache {

	/**
	 * Keyed by cache name. An instance is kept for the life of the process, so the Context passed
	 * to a later get with the same name is ignored.
	 */
	private static HashMap<String, ACache> caches = new HashMap<String, ACache>();

	private File mDir;

	private ACache(File dir) {
		mDir = dir;
	}

	public static ACache get(Context context) {
		return get(context, "ACache");
	}

	/**
	 * Synchronized so two first calls with one name can't build two instances. The directory is
	 * not created here, only by the first write.
	 */
	public static synchronized ACache get(Context context, String name) {
		if (!caches.containsKey(name)) {
			caches.put(name, new ACache(new File(context.getCacheDir(), name)));
		}
		return caches.get(name);
	}

	public void put(String key, String value) {
		// A deadline of 0 makes read treat the entry as never expiring.
		write(key, value, 0);
	}

	public void put(String key, JSONObject value, int saveTimeSeconds) {
		// Example: 60 seconds at time T gives a deadline of T + 60000. The 1000L makes the product
		// a long, so large second counts don't overflow int.
		write(key, value.toString(), System.currentTimeMillis() + saveTimeSeconds * 1000L);
	}

	public String getAsString(String key) {
		return read(file(key));
	}

	public JSONObject getAsJSONObject(String key) {
		try {
			// Whatever the JSONObject constructor throws is caught, so a missing or expired entry
			// or unparsable text all come back as null.
			return new JSONObject(getAsString(key));
		} catch (Exception e) {
			return null;
		}
	}

	public void remove(String key) {
		file(key).delete();
	}

	// The unexpired entry files, newest first.
	public File[] getRomObjectList() {
		List<File> live = new ArrayList<File>();
		File[] files = mDir.listFiles();
		// listFiles gives null while the directory doesn't exist yet, before any write; the loop
		// then sees no files.
		for (File f : files == null ? new File[0] : files) {
			// Calling read also deletes expired files, so listing has that side effect. Files
			// whose first line doesn't parse are left out but kept.
			if (read(f) != null) {
				live.add(f);
			}
		}
		Collections.sort(live, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// b is compared before a, so the newest modification time comes first.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		return live.toArray(new File[live.size()]);
	}

	public String getAsStringFomrFile(File file) {
		String value = read(file);
		return value == null ? "" : value;
	}

	private File file(String key) {
		// Files are named by the key's hashCode, so two keys with equal hash codes share one file,
		// for example "Aa" and "BB".
		return new File(mDir, String.valueOf(key.hashCode()));
	}

	private void write(String key, String value, long deadline) {
		try {
			mDir.mkdirs();
			Writer writer = new OutputStreamWriter(new FileOutputStream(file(key)), "UTF-8");
			// The deadline goes on the first line so that read can take it with readLine; the
			// value follows unchanged.
			writer.write(deadline + "\n" + value);
			writer.close();
		} catch (Exception e) {
			// Failures are only printed, so the caller can't tell that the value was not stored.
			e.printStackTrace();
		}
	}

	// The stored value, or null when the file is missing, unreadable or expired (expired files are deleted).
	private String read(File file) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			// A missing file or a first line that isn't a number throws here, and the catch turns
			// either into null.
			long deadline = Long.parseLong(reader.readLine());
			StringBuilder value = new StringBuilder();
			char[] buffer = new char[1024 * 4];
			int index;
			// read() is used rather than readLine, so line breaks inside the value are kept.
			while ((index = reader.read(buffer)) != -1) {
				value.append(buffer, 0, index);
			}
			reader.close();
			// The comparison is strict, so an entry whose deadline equals the current time is
			// still returned.
			if (deadline != 0 && deadline < System.currentTimeMillis()) {
				file.delete();
				return null;
			}
			return value.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
