/*
 * Sets up the base ad view as a banner pinned to the bottom of its parent. The creative frame sits
 * at the bottom left, and a text panel with the offer's app name above its inner text sits on the
 * right. The class only supplies the hooks that CBaseAdview.initView calls while it builds. It
 * returns null for the creative choice, the custom layout params and the install button, so the
 * base falls back to the shown creative and to the panel's own params, and adds no install button.
 * Because isAutoLoop returns true, the base starts its timed loop each time the view is attached.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldalix.ad.extend.che.data.AdOffer;
import com.raldalix.util.DisplayUtil;

public class CBannerAdView extends CBaseAdview {  
    
    public CBannerAdView(Context context) {
    	super(context);
    }                                                                                                                
    
    @Override
    protected RelativeLayout.LayoutParams onRootLayoutParams() {
    	RelativeLayout.LayoutParams mRootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	mRootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	return mRootLayoutParams;
    }
    
    @Override
    protected RelativeLayout.LayoutParams getAdDIVLayoutParams() {
    	RelativeLayout.LayoutParams mDIVLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	mDIVLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	mDIVLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	return mDIVLayoutParams;
    }
    
    /**
     * Returns the full screen width with a fixed height of 150, in the units
     * DisplayUtil.getScreenMetrics uses; for example, a screen 1080 wide gives (1080, 150).
     */
    @Override
    protected Point calculationMetrics() {
    	Point point = DisplayUtil.getScreenMetrics(getContext()); 
    	return new Point(point.x, 150);
    }
    
    @Override
    protected AdOffer.AdCreative selectZorder() {
    	return null;
    }
    
    @Override
    protected boolean isAutoLoop() {
    	return true;
    }
    
    @Override  	
    protected void toNext(AdOffer adOffer) {
    	
    }                                                                                                                                 
    
    @Override
    protected RelativeLayout.LayoutParams getCustomLayoutParams(int w,int h) {
    	return null;
    }
    
    /**
     * Returns null, so no panel is added, when there is no offer or its innertext is null or
     * empty. The panel sets its own params (right-aligned, vertically centered), and the base uses
     * them because getCustomLayoutParams here returns null.
     */
    @Override
    protected ViewGroup getCustomView() {
    	if(mAdOffer == null || TextUtils.isEmpty(mAdOffer.innertext) )return null;
    	LinearLayout mLinearLayout = new LinearLayout(getContext());
    	mLinearLayout.setOrientation(LinearLayout.VERTICAL);
    	RelativeLayout.LayoutParams mRootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	mRootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	mRootLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	mLinearLayout.setLayoutParams(mRootLayoutParams);
        	
    	TextView mTextView1 = new TextView(getContext());
    	mTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
    	mTextView1.setText(mAdOffer.app_name);
    		
    	mLinearLayout.addView(mTextView1);
    	
    	TextView mTextView2 = new TextView(getContext());
    	mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	mTextView2.setText(mAdOffer.innertext);
    	
    	mLinearLayout.addView(mTextView2);
	    		
    	return mLinearLayout;
    }
    
    @Override
    protected ViewGroup getInstallButton(boolean iscustomEnable) {
		return null;
	}
}
