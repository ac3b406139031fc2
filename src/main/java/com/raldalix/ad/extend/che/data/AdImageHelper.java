/*
 * Turns ad image URLs into Bitmaps. A cache file is used if it decodes; otherwise the image is
 * downloaded, or decoded from inline data when the URL carries the base64:|| prefix. downloadList
 * holds the cache paths with a download running, and loadToShowMaps holds one extra listener per
 * such path, so a second caller through checkBitmapLoading waits on that download instead of
 * starting another. Results are posted to the main handler, where both listeners get the bitmap
 * and the path leaves both collections.
 */
package com.raldalix.ad.extend.che.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.raldalix.ad.extend.che.ChestnutEnginerImpl;
import com.raldalix.ad.extend.che.data.download.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdImageHelper {

	
	private static List<String> downloadList = new ArrayList<String>();
	
	private static HashMap<String, ImageLoadListener>  loadToShowMaps =  new HashMap<String, AdImageHelper.ImageLoadListener>();
	
	/**
	 * 检查正在加载的图片资源
	 * @param context
	 * @param imgUrl
	 * @param filePath
	 * @param listener
	 */
	public static void checkBitmapLoading(final Context context,final String imgUrl,final String filePath,final ImageLoadListener listener){
		// Only one waiting listener is kept per path, so a third caller replaces the second.
		if(downloadList.contains(filePath)){
			loadToShowMaps.put(filePath, listener);
		}else {
			AdImageHelper.getBitmap(context, imgUrl, filePath, listener);
		}
	}

	/**
	 * 加载图片，本地缓存不存在或无法解码时去下载
	 * 
	 * @param context
	 * @param url
	 * @param cacheFile
	 * @param listener
	 */
	public static void getBitmap(final Context context,String url,final String cacheFile,final ImageLoadListener listener) {
		final File file = new File(cacheFile);
		if (!file.exists()) {
			// 图片不存在，去下载
			download(context,url,file, listener);
		} else {
			// 图片存在
			Bitmap pic = BitmapFactory.decodeFile(cacheFile);
			// A cache file that exists but will not decode is handled like a missing one and
			// fetched again.
			if (pic != null) {
				postBitmap(cacheFile, pic, listener);
			} else {
				download(context,url,file, listener);
			}
		}

	}
	

	public static Bitmap toBitmap(String base64ImgStr) {
		Bitmap bitmap = null;
		try {
			byte[] decodByte = Base64.decode(base64ImgStr, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(decodByte, 0, decodByte.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 下载当前图片
	 * 
	 * @param context
	 * @param url
	 * @param file
	 * @param listener
	 */
	private static void download(final Context context,final String url,final File file, final ImageLoadListener listener) {
		// Data goes to <name>.temp beside the target and is copied over only on success, so a
		// partial download never sits at the cache path.
		final File tem = new File(file.getParentFile().getAbsolutePath() + File.separator+file.getName()+".temp");
		// Inline images skip the network and never enter downloadList; if decoding yields null, no
		// callback is made.
		if(!TextUtils.isEmpty(url) && url.startsWith("base64:||")){
			//转化base64图片
			Bitmap pic = toBitmap(url.substring("base64:||".length()));
			if(pic!=null){
				postBitmap(file.getAbsolutePath(), pic, listener);
			}
			return;
		}
		
		FileDownloader downloader = new FileDownloader(context,url,tem,3);
		downloader.setDownloadListener(new FileDownloader.DownLoadListener() {
			@Override
			public void onDownloadFinish(File result) {
				moveFile(result.getAbsolutePath(), file.getAbsolutePath());
				// The copied file may fail to decode, in which case listeners receive a null
				// bitmap.
				Bitmap pic = BitmapFactory.decodeFile(file.getAbsolutePath());
				//这时候file存在
				postBitmap(file.getAbsolutePath(), pic, listener);
			}

			@Override
			public void onDownError(File result) {
				// On failure the temp file is deleted and the path's entries are dropped, so a
				// waiting listener is never called and a later request starts a new download.
				if(result.exists()){
					result.delete();
				}
				removeListener(file.getAbsolutePath());
			}
		});
		downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		downloadList.add(file.getAbsolutePath());
	}

	/**
	 * @param inputPath
	 * @param outputPath
	 */
	private static void moveFile(String inputPath, String outputPath) {
		try {
			File tmp = new File(inputPath);
			// Copies in 4 KB chunks, then deletes the source; copy errors are only printed.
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
	 * 下载完成后在主线程回调Bitmap
	 * 
	 * @param cacheFile
	 * @param bitmap
	 * @param listener
	 */
	private static void postBitmap(final String cacheFile, final Bitmap bitmap,final ImageLoadListener listener) {
		// With a null listener nothing is posted, so the path's entries stay in both collections.
		if (listener != null) {
			ChestnutEnginerImpl.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onImageloadFinish(cacheFile, bitmap);
					// The listener that joined through checkBitmapLoading gets the same bitmap
					// before the path is removed.
					if (loadToShowMaps.containsKey(cacheFile)) {
						loadToShowMaps.get(cacheFile).onImageloadFinish(cacheFile, bitmap);
					}
					removeListener(cacheFile);
				}
			});
		}
	}


	private static void removeListener(String file) {
		if(loadToShowMaps!=null && loadToShowMaps.containsKey(file)){
			loadToShowMaps.remove(file);
		}
		if(downloadList!=null && downloadList.contains(file)){
			downloadList.remove(file);
		}
	}

	
	public interface ImageLoadListener{
		public void onImageloadFinish(String cacheFile,Bitmap bitmap);
	}
	
}
