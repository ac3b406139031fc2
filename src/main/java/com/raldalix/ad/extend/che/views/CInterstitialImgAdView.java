/*
 * Lays out an image-only interstitial. The root and the creative area both fill the screen, and
 * the custom view, its params and the install button are all null. The creative is picked by
 * matching its bitmap's orientation to the screen's.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldalix.ad.extend.che.data.AdOffer;

public class CInterstitialImgAdView extends CBaseAdview{
		
	private Context mContext;
	public CInterstitialImgAdView(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected RelativeLayout.LayoutParams onRootLayoutParams() {
		Point size = calculationMetrics();	
		return new RelativeLayout.LayoutParams(size.x,size.y);
	}

	@Override
	protected RelativeLayout.LayoutParams getAdDIVLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return lp;
	}

	@Override
	protected AdOffer.AdCreative selectZorder() {
		
		Point size = calculationMetrics();
		
		if(mAdOffer != null && mAdOffer.zorders != null) {
			AdOffer.AdCreative creative = null;
			// Prefer a creative whose orientation matches the screen's
			for(AdOffer.AdCreative temp : mAdOffer.zorders) {
				if(temp == null || temp.bitmap == null) continue;
				int sw = temp.bitmap.getWidth();
				int sh = temp.bitmap.getHeight();
				// The product is positive only when the screen and the bitmap are both strictly
				// landscape or both strictly portrait. A square screen or bitmap gives 0 and never
				// matches. For example, a 1080x1920 screen (-840) with a 600x1000 bitmap (-400)
				// gives a positive product.
				int z = (size.x - size.y)*(sw - sh);
				if(z > 0) {
					creative = temp;
					break;
				}	
			}
			// With no orientation match, the first entry is used, even if it is null or has no
			// bitmap. An empty list gives null.
			if(creative == null && !mAdOffer.zorders.isEmpty()) {
				creative = mAdOffer.zorders.get(0);	
			}
			return creative;
		}
		return null;
	}
	
	@Override
	protected RelativeLayout.LayoutParams getCustomLayoutParams(int w, int h) {
		// Returning null for the custom params, custom view and install button leaves only the
		// image.
		return null;
	}

	@Override
	protected ViewGroup getCustomView() {
		return null;
	}

	@Override
	protected ViewGroup getInstallButton(boolean isCustomView) {
		return null;
	}
	
	@Override
	protected Point calculationMetrics() {
		return new Point(mScreen.x, mScreen.y);
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key-ups return false and skip super's handling, as in the text interstitial.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected boolean isAutoLoop() {
		// No looping, and toNext does nothing, so the view stays on a single offer.
		return false;
	}

	@Override
	protected void toNext(AdOffer offer) {
	}
	
	
}
