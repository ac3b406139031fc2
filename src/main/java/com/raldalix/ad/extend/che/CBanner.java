/*
 * A Chestnut banner ad: createView builds a CBannerAdView on the context kept by Init, stores it
 * in adview and returns it.
 */
package com.raldalix.ad.extend.che;

import com.raldalix.ad.extend.che.core.CAdBase;
import com.raldalix.ad.extend.che.views.CBannerAdView;
import com.raldalix.ad.extend.che.views.CBaseAdview;

public class CBanner extends CAdBase {

	public CBanner(String adType,String id) {
		super(adType,id);
	}

	@Override
	public CBaseAdview createView(String adType) {
		adview = new CBannerAdView(mContext);
		return adview;
	}
}
