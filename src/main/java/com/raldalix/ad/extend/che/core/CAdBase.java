/*
 * Base for the ad units: it asks DataManager for an offer and keeps the one delivered to
 * notifyToData, starting a background APK pre-download when the offer names one. On attach it
 * builds the view chosen by the subclass and wires that view's click, show, hide, install and
 * image events. A click or install request goes to startDownAPK, which installs a pre-downloaded
 * file or else opens a market link, a NineApps link or a web page. Images load through
 * AdImageHelper, and mLoadImageViewIdList routes each finished file back to its view. notifyToData
 * must run before onAttachToScreen, which reads adOffer.adtype.
 */
package com.raldalix.ad.extend.che.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.raldalix.ad.extend.AbsBaseAdViewRealize;
import com.raldalix.ad.extend.che.ChestnutEnginerImpl;
import com.raldalix.ad.extend.che.data.AdImageHelper;
import com.raldalix.ad.extend.che.data.AdOffer;
import com.raldalix.ad.extend.che.data.ApkPreDownHelper;
import com.raldalix.ad.extend.che.data.DataManager;
import com.raldalix.ad.extend.che.data.NetAdHelper;
import com.raldalix.ad.extend.che.utils.StartAPP;
import com.raldalix.ad.extend.che.views.CBaseAdview;

import java.io.File;
import java.util.HashMap;

public abstract class CAdBase extends AbsBaseAdViewRealize implements NetAdHelper.DataNotify,AdImageHelper.ImageLoadListener {

	protected CBaseAdview adview;
	
	/**
	 * Null until notifyToData stores an offer; both onAttachToScreen overloads read it without a
	 * null check.
	 */
	private AdOffer adOffer = null;
	//预下载apk文件
	private String mPredwonFile = null;
	
	/**
	 * Maps an image cache path to the id of the view waiting for it; a second request for the same
	 * path replaces the earlier id.
	 */
	private HashMap<String,Integer> mLoadImageViewIdList = new HashMap<String, Integer>();
	
	public CAdBase(String adType, String id) {
		super(adType, id);
	}

	public AdOffer getAdOffer(){
		return adOffer;
	}
	
	//下载预下载的APK文件
	public void startDownAPK() {
		
		// With no remembered file, the offer picks the route: a predown URL is fetched through the
		// system DownloadManager and installed when done. Otherwise the first link is tried as a
		// market link, then any NineApps link, then opened in a web view.
		if(TextUtils.isEmpty(mPredwonFile)){
			
			if(adOffer==null){
				Log.e("CAdBase", "can not install ");
				return;
			}
			
			//判断有无预下载
			if(!TextUtils.isEmpty(adOffer.predown)){
				
				// Same name pattern as notifyToData, predown_<offerid>_<hash of predown>.apk, so
				// both download paths aim at one file.
				String outFile = ApkPreDownHelper.getDir(mContext) + "predown_" + getAdOffer().offerid + "_"
						+ adOffer.predown.hashCode() + ".apk";

				ApkPreDownHelper.getSystemDownloadFile(mContext, adOffer.lj, adOffer.predown, adOffer.package_name, outFile,
						new ApkPreDownHelper.DownLoadListener() {
							@Override
							public void onDownloadFinish(String file) {
								mPredwonFile = file;
								StartAPP.startInstall(mContext, mPredwonFile);
							}
						});
			}else if (adOffer.links!=null && adOffer.links.size()>=1) {
				//没有预下载，但是有link
				String curLink = adOffer.links.get(0);
				//已服务器返回的为准，去调用GP下载，或者是网址
				
				boolean startGp = false ;
				// An exception thrown before a launch completes leaves startGp false, so the link
				// still opens in the web view.
				try {
					if(StartAPP.isMarketUrl(curLink)){
						if(StartAPP.checkGPExist(mContext)){
							StartAPP.openGooglePlay(mContext, curLink);
							startGp = true;
						}
					}
					// The NineApps link used is the first one isNineAppsUrl accepts and may differ
					// from curLink.
					if(!startGp && StartAPP.hasInstallNineApps(mContext)){
						//查找到ninegames的连接
						for (String link2 : adOffer.links) {
							if(StartAPP.isNineAppsUrl(link2)){
								StartAPP.openNineApps(mContext, link2);
								startGp = true;
								break;
							}
						}
					}
				} catch (Exception e) {
				}
				
				if(!startGp){
					StartAPP.openUrlWebView(mContext, curLink);
				}
			}else {
				Log.e("chestnutsdk", "no link");
			}
			
		}else {
			// If the remembered file was deleted, the path is cleared and the method runs again
			// through the empty-path branch, so it recurses only once.
			File apk = new File(mPredwonFile);
			if(!apk.exists()){
				mPredwonFile="";
				startDownAPK();
				return;
			}
			StartAPP.startInstall(mContext, mPredwonFile);
		}
	}

	
	/**
	 * step2===> 数据返回
	 */
	@Override
	public void notifyToData(Object dataList) {
		// The path is remembered only when the silent download succeeds, so a click before then
		// takes the DownloadManager route instead.
		adOffer = (AdOffer) dataList;
		
		//检查是否预下载
		if(adOffer!=null && !TextUtils.isEmpty(adOffer.predown)){
			int hash = adOffer.predown.hashCode();
			String outFile = ApkPreDownHelper.getDir(mContext)  + "predown_" + getAdOffer().offerid+ "_" + hash +".apk";
			ApkPreDownHelper.getDownloadFile(mContext, adOffer.lj, adOffer.predown,adOffer.package_name, outFile,
				new ApkPreDownHelper.DownLoadListener() {
					@Override
					public void onDownloadFinish(String file) {
						mPredwonFile = file;
					}
				});
		}
	}
	
	

	/**
	 * step3==>
	 */
	@Override
	public void onAttachToScreen(Context context, int left, int top, int width,int height) {
		if(mRootView!=null){
			// initView wires the adview field rather than the returned view, so createView must
			// assign the field as well as return it.
			CBaseAdview view = createView(adOffer.adtype);
			initView();
			mRootView.addView(view);
		}
	}

	
	@Override
	public void onAttachToScreen(Context context, ViewGroup containerView) {
		
		if (containerView != null) {
			CBaseAdview view = createView(adOffer.adtype);
			initView();
			containerView.addView(view);
		} 
		
	}
	
	

	@Override
	public void onLoad(String positionId) {
		// Each load gets a fresh request id, and this object is registered for that id before
		// loadNext starts the request.
		DataManager dm = DataManager.getInstance(mContext, getAdShowType());
		String id = dm.newid();
		dm.setLisetener(id, this);  //设置监听
		dm.loadNext(id,positionId);  //调用加载
	}
	
	/**
	 * 加载完成
	 */
	@Override
	public void onLoadFinish(String reqid,final AdOffer data,int count) {
		ChestnutEnginerImpl.fristPreloadNotify(true);
		onAdLoadFinishEvent(data);
	}
	
	/**
	 * 加载错误
	 */
	@Override
	public void onError(String reqid,int statcode, String reason) {
		ChestnutEnginerImpl.fristPreloadNotify(false);
		onAdErrorEvent(statcode, reason);
	}
	
	public void initView(){
		if(adview!=null){
			adview.setAdEventListener(new CBaseAdview.CheADEvent() {
				
				@Override
				public void onClick(AdOffer mAdOffer) {
					onAdClickedEvent(mAdOffer.offerid);
					startDownAPK();
				}

				@Override
				public void onShowReader(AdOffer mAdOffer) {
				}

				@Override
				public void onHide(AdOffer mAdOffer) {
					// The close is reported first; detachAd then empties and drops adview.
					onAdClosedEvent(mAdOffer.offerid);
					detachAd();
				}


				@Override
				public void onShow(AdOffer mAdOffer) {
					onAdShowedEvent(mAdOffer.offerid);
					DataManager.getInstance(mContext, getAdShowType()).toShow(mAdOffer.offerid);
				}
			});
			
			adview.setADImageLoadListener(new CBaseAdview.ADImageLoadListener() {
				
				@Override
				public void onImageViewLoad(int viewId, String imgurl,
						String cacheFile, AdOffer mAdOffer) {
					
					// The view id is stored before the load starts, because a bitmap can come back
					// on the main handler as soon as the next turn.
					mLoadImageViewIdList.put(cacheFile,viewId);
					AdImageHelper.checkBitmapLoading(mContext, imgurl, cacheFile, CAdBase.this);
				}
			});
			
			adview.setCheADInstallEventListener(new CBaseAdview.CheADInstallEvent() {
				
				@Override
				public void onInstall(AdOffer mAdOffer) {
					startDownAPK();
				}
			});
			
			adview.loadOffer(adOffer);
		}
	}
	

	@Override
	public void onImageloadFinish(String cacheFile, Bitmap bitmap) {
		// Bitmaps for paths this instance never asked for, or that arrive after detachAd cleared
		// adview, are dropped.
		if(mLoadImageViewIdList!=null && mLoadImageViewIdList.containsKey(cacheFile)){
			int viewID = mLoadImageViewIdList.get(cacheFile);
			if(adview!=null){
				adview.setBitmapToView(viewID, bitmap);
			}
		}
	}
	
	public abstract CBaseAdview createView(String adType);

	@Override
	public void detachAd() {
		super.detachAd();
		if(adview!=null){
			adview.removeAllViews();
			adview = null;
		}
	}


}
