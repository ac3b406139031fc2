/*
 * Downloads mUrl into mFile in up to mRetries + 1 attempts and tells the listener, on the main
 * thread, that the file finished or failed. Call setDownloadListener before execute; with no
 * listener the result is silent.
 */
package com.raldalix.ad.extend.che.data.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads a url into a file in the background, retrying, and reports the result on the main thread.
public class FileDownloader extends AsyncTask<Object, Object, Boolean> {

	private String mUrl;
	private File mFile;
	private int mRetries;
	private DownLoadListener mListener;

	public FileDownloader(Context context, String url, File file, int retries) {
		mUrl = url;
		mFile = file;
		mRetries = retries;
	}

	public void setDownloadListener(DownLoadListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// i <= mRetries: retries 2 gives three attempts, retries 0 gives one.
		for (int i = 0; i <= mRetries; i++) {
			try {
				mFile.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				// A 404 gives 404 / 100 = 4 and throws; any 2xx code passes.
				if (conn.getResponseCode() / 100 != 2) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				// Both streams close even if the copy fails; FileOutputStream truncates the file,
				// so the next attempt starts from empty.
				try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(mFile)) {
					byte[] buffer = new byte[1024 * 4];
					int index;
					while ((index = in.read(buffer)) != -1) {
						out.write(buffer, 0, index);
					}
				}
				conn.disconnect();
				return true;
			} catch (Exception e) {
				// Any failure moves straight to the next attempt, with no delay.
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if (mListener == null) {
			return;
		}
		if (done) {
			mListener.onDownloadFinish(mFile);
		} else {
			mListener.onDownError(mFile);
		}
	}

	public interface DownLoadListener {
		public void onDownloadFinish(File file);
		public void onDownError(File file);
	}
}
