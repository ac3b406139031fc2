/*
 * Fetches offer APKs into an apk folder under the app's external files directory by two routes.
 * getDownloadFile reuses an existing file, or else runs a background FileDownloader into a temp
 * file that is copied over on success. getSystemDownloadFile hands the job to Android's
 * DownloadManager and waits for its completion broadcast. Both routes report the final path to a
 * DownLoadListener on the main handler. Download type "1" sends the URL through getDownloadUrl.
 */
package com.raldalix.ad.extend.che.data;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.raldalix.ad.extend.che.ChestnutEnginerImpl;
import com.raldalix.ad.extend.che.data.download.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ApkPreDownHelper {
	
	
	//预下载地址 hideApkdownloadURL + pcakge
	private static final String hideApkdownloadURL = "http://w.adhost.example:8080/download?package=";
	private static final String defaultPackage =  "";
	
	
	public static String getDir(Context context){
		// The path ends with a separator so callers can append a file name directly.
		return context.getExternalFilesDir(null) + File.separator + "_cache" + File.separator+"apk" + File.separator;
	}
	
	public static void getSystemDownloadFile(Context context,String downloadType, String url,String packag, final String outFile,
			final DownLoadListener listener){
		
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = null;
		String downUrl = url;
		// downloadType is dereferenced, so it must not be null; both branches parse the same
		// string because getDownloadUrl returns its input.
		if(downloadType.equals("1")){
			downUrl = getDownloadUrl(context, url, packag);
			uri = Uri.parse(downUrl);
		}else {
			uri = Uri.parse(downUrl);
		}
		
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// 下载中和下载完后都显示
		request.setDestinationUri(Uri.fromFile(new File(outFile)));

		request.setDescription("软件新版本下载");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setMimeType("application/vnd.android.package-archive");
		   // 设置为可被媒体扫描器找到
		request.allowScanningByMediaScanner();  
		// 设置为可见和可管理
		request.setVisibleInDownloadsUi(true);
		// The id from enqueue picks this download's broadcast out of every completion the receiver
		// sees.
		final long refernece = downloadManager.enqueue(request);//启动下载
	    // 广播监听下载结果 
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				long extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);  
                // 判断是否下载完成的广播  
                if (refernece == extraDownloadId) {
					// The receiver unregisters itself once its own id arrives; broadcasts for
					// other ids leave it registered.
					context.unregisterReceiver(this);
					postDownloadFinish(outFile, listener);
				}
			}
		}, filter);	    
	}
	
	
	public static void getDownloadFile(Context context,String downloadType, String url,String pack, final String outFile,
			final DownLoadListener listener){
		final File file = new File(outFile);
		// An existing file counts as finished without any check of its contents, and the listener
		// is called at once.
		if (!file.exists()) {
			// 文件不存在，去下载
			String downUrl = url;
			if(downloadType.equals("1")){
				downUrl = getDownloadUrl(context, url, pack);
			}
			download(context, downUrl, file, listener);
		} else {
			// 文件存在
			postDownloadFinish(outFile, listener);
		}
	}
	
	/**
	 * 下载apk
	 * 
	 * @param context
	 * @param url
	 * @param file
	 * @param listener
	 */
	private static void download(final Context context,final String url,final File file, final DownLoadListener listener) {
		// The temp file sits beside the target as <name>.temp, and the target is written only
		// after the download finishes.
		final File tem = new File(file.getParentFile().getAbsolutePath() + File.separator+file.getName()+".temp");
		try {
			FileDownloader downloader = new FileDownloader(context,url,tem, 3);
			downloader.setDownloadListener(new FileDownloader.DownLoadListener() {
				@Override
				public void onDownloadFinish(File result) {
					moveFile(result.getAbsolutePath(), file.getAbsolutePath());
					postDownloadFinish(file.getAbsolutePath(), listener);
				}

				@Override
				public void onDownError(File result) {
					if(result.exists()){
						result.delete();
					}
				}
			});
			downloader.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param inputPath
	 * @param outputPath
	 */
	private static void moveFile(String inputPath, String outputPath) {
		// Copies in 4 KB chunks, then deletes the temp file; a failed copy is only printed, and
		// the finish callback still follows.
		try {
			File tmp = new File(inputPath);
			if (tmp.exists()) {
				try (InputStream inStream = new FileInputStream(inputPath);
						FileOutputStream fs = new FileOutputStream(outputPath)) {
					byte[] buffer = new byte[1024 * 4];
					int index;
					while ((index = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, index);
					}
				}
			}
			tmp.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 下载完成后在主线程回调
	 * 
	 * @param outFile
	 * @param listener
	 */
	private static void postDownloadFinish(final String outFile, final DownLoadListener listener) {
		// A null listener means no callback is posted.
		if (listener != null) {
			ChestnutEnginerImpl.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDownloadFinish(outFile);
				}
			});
		}
	}

	public interface DownLoadListener {
		public void onDownloadFinish(String outFile);
	}
	
	/**
	 * Returns originalUrl unchanged, null included, so context and pack have no effect.
	 */
	private  static String getDownloadUrl(Context context, String originalUrl, String pack) {
		if (originalUrl != null) {
			return originalUrl;
		} else {
			return null;
		}
	}
	 
}
