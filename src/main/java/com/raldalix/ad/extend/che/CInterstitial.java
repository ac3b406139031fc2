/*
 * Interstitial ad unit built on CAdBase that picks its view class from the offer's ad type code. A
 * click also clears the root view and reports a close, so tapping the popup ends it.
 */
package com.raldalix.ad.extend.che;

import com.raldalix.ad.extend.che.core.CAdBase;
import com.raldalix.ad.extend.che.views.CBaseAdview;
import com.raldalix.ad.extend.che.views.CInterstitialAdView;
import com.raldalix.ad.extend.che.views.CInterstitialImgAdView;

public class CInterstitial extends CAdBase {

	private static final String ADS_CHESTNUT_INTERSTITIAL_NORMAL="2";
	private static final String ADS_CHESTNUT_INTERSTITIAL_IMAGE="21";//大图类型
	
	public CInterstitial(String adType,String id) {
		super(adType,id);
	}

	@Override
	public CBaseAdview createView(String adType) {
		// Codes are compared ignoring case, and every code other than the image one falls back to
		// the normal view, including unknown ones.
		if(adType.equalsIgnoreCase(ADS_CHESTNUT_INTERSTITIAL_NORMAL)){
			adview = new CInterstitialAdView(mContext);
		}else if(adType.equalsIgnoreCase(ADS_CHESTNUT_INTERSTITIAL_IMAGE)){
			adview= new CInterstitialImgAdView(mContext);
		}else{
			adview = new CInterstitialAdView(mContext);
		}
			return adview;
	}
	
	
	/**
	 * 当广告被点击时，将会回调onAdClicked方法
	 */
	@Override
	public void onAdClickedEvent(String offerid) {
		super.onAdClickedEvent(offerid);
		//因为暂时是弹窗类型，所以插屏click事件=insert事件
		if(adview!=null){
			// The view is removed before the close is reported, and only while an adview exists.
			mRootView.removeAllViews();
			onAdClosedEvent(offerid);
		}
	}
	

}
