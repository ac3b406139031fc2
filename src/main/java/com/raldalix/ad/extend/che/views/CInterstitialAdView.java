/*
 * Lays out a full-screen interstitial ad as hooks over the inherited mAdOffer and mScreen. The
 * root is screen-sized. The first non-null creative gets an area sized from its w and h strings,
 * and a custom panel with the icon, app name and text fills the space left over. A green Install
 * button sits along the bottom. In landscape the creative sits top-left with the panel and button
 * on the right. In portrait the creative is top-centre with the panel below it.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldalix.ad.extend.che.data.AdOffer;
import com.raldalix.util.DisplayUtil;

public class CInterstitialAdView extends CBaseAdview{
	private Context mContext;
	public CInterstitialAdView(Context context) {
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
		RelativeLayout.LayoutParams lp = null;
		// paserZorder never returns null, so the loop always stops at the first non-null creative,
		// the same one selectZorder picks.
		if(mAdOffer != null && mAdOffer.zorders != null) {
			for(AdOffer.AdCreative creative : mAdOffer.zorders) {
				if(creative == null) continue;
				lp = (RelativeLayout.LayoutParams) paserZorder(creative);
				if(lp != null) break;
			}
		}
		// Without a creative the area takes paserZorder's size for an empty creative, MATCH_PARENT.
		if(lp == null) lp = (RelativeLayout.LayoutParams) paserZorder(null);
		Point size = calculationMetrics();	
		// The creative's placement mirrors getCustomLayoutParams: left edge in landscape with a
		// 10px gap before the right-hand panel, top-centre in portrait with a 10px gap above the
		// panel.
		if(size.x > size.y) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.rightMargin = 10;
		} else {
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.bottomMargin = 10;
		}
		return lp;
	}

	/**
	 * Gives null when there is no offer, no list, or the list holds only nulls.
	 */
	@Override
	protected AdOffer.AdCreative selectZorder() {
		if(mAdOffer != null && mAdOffer.zorders != null) {
			for(AdOffer.AdCreative creative : mAdOffer.zorders) {
				if(creative == null) continue;
				return creative;
			}
		}
		return null;
	}
	
	/**
	 * Missing or unparsable sizes stay -1, which RelativeLayout reads as MATCH_PARENT. Take a
	 * landscape 1920x1080 screen with w "600" and h "1200". The swap gives 1200 by 600, and
	 * neither side exceeds the screen, so the result is 1200x600. In portrait 1080x1920 with w
	 * "1500", the width is clamped to 1080.
	 */
	private ViewGroup.LayoutParams paserZorder(AdOffer.AdCreative zorder) {
		int width = -1,height = -1;
		if(null != zorder && !TextUtils.isEmpty(zorder.w)) {
			width = paserInt(zorder.w);
		}
		if(null != zorder && !TextUtils.isEmpty(zorder.h)) {
			height = paserInt(zorder.h);
		}
		
		Point size = calculationMetrics();
		
		// In landscape the creative's width and height are swapped
		if(size.x > size.y) {
			int tw = width;
			width = height;
			height = tw;
		}
		
		int layout_width = width;
		int layout_height = height;
		// A dimension is clamped only when it is larger than the screen in that axis and that axis
		// is over 1px, so -1 values pass through untouched.
		if(height > size.y && size.y > 1) {
			layout_height = size.y;
		}
		if(width > size.x && size.x > 1) {
			layout_width = size.x;
		}
		
		return new RelativeLayout.LayoutParams(layout_width, layout_height);
	}

	/**
	 * Empty and non-numeric input both give -1, the same result as the literal "-1".
	 */
	private int paserInt(String value) {
		int result = -1;
		if(!TextUtils.isEmpty(value)) {
			try {
				result = Integer.parseInt(value);
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	@Override
	protected RelativeLayout.LayoutParams getCustomLayoutParams(int w, int h) {
		Point size = calculationMetrics();	
		RelativeLayout.LayoutParams layout_params;
		// The custom area fills whatever the creative (w by h) does not take. In landscape at
		// 1920x1080 with w 600, it is 1320x1080 on the right. In portrait it loses h in height and
		// sits at the bottom.
		if(size.x > size.y) {
			layout_params = new RelativeLayout.LayoutParams(size.x - w,size.y);
			layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			layout_params = new RelativeLayout.LayoutParams(size.x,size.y - h );
			layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		return layout_params;
	}

	@Override
	protected ViewGroup getCustomView() {
		// A vertical column centred horizontally, filled by onCustomView.
		LinearLayout mCustomView = new LinearLayout(getContext());
		mCustomView.setOrientation(LinearLayout.VERTICAL);
		mCustomView.setGravity(Gravity.CENTER_HORIZONTAL);
		onCustomView(mCustomView);
		return mCustomView;
	}
	
	/**
	 * Reads mAdOffer's fields directly, so it relies on mAdOffer being set before the custom view
	 * is built. The icon comes first, only when the base class provides one.
	 */
	private void onCustomView(LinearLayout mCustomView) {
		int iconTopMargin = (int) DisplayUtil.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP, 35F);
		
		ImageView mIcon = getIconImageView();
		if(mIcon != null) {
			// The icon is sized to its own maximum width and height rather than wrapping the
			// image.
			LinearLayout.LayoutParams img_layout_params = new LinearLayout.LayoutParams(mIcon.getMaxWidth(),mIcon.getMaxHeight());
			img_layout_params.setMargins(0, iconTopMargin, 0, 0);
			mCustomView.addView(mIcon,img_layout_params);
		}
		
		TextView mTitleView = new TextView(getContext());
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25F);
		mTitleView.getPaint().setFakeBoldText(true);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setText(mAdOffer.app_name);
		mTitleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams title_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		int titleTopMargin = (int) DisplayUtil.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP, 20F);
		int titleHMargin = (int) DisplayUtil.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP, 35F);
		title_layout_params.setMargins(titleHMargin, titleTopMargin, titleHMargin, 0);
		mCustomView.addView(mTitleView,title_layout_params);
		
		TextView mContentView = new CenterTextView(getContext());
		mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F);
		mContentView.setTextColor(Color.WHITE);
		mContentView.setText(mAdOffer.innertext);
		mContentView.setMaxLines(3);
		mContentView.setEllipsize(TextUtils.TruncateAt.END);
		// Adds 6px to each line and scales the spacing by 0.8, which tightens the text over its
		// three lines.
		mContentView.setLineSpacing(6.0f, 0.8f);
		mTitleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams content_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		int contentTopMargin = (int) DisplayUtil.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP, 8F);
		int contentHMargin = (int) DisplayUtil.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP, 35F);
		content_layout_params.setMargins(contentHMargin,  contentTopMargin, contentHMargin, 0);
		mCustomView.addView(mContentView,content_layout_params);
	}

	@Override
	protected ViewGroup getInstallButton(boolean isCustomView) {
		// Draws the button as a solid green bar with the white "Install" label centred inside it.
		LinearLayout include = new LinearLayout(getContext());
		include.setGravity(Gravity.NO_GRAVITY);
		include.setBackgroundColor(0xffa9c500);
		
		Point size = calculationMetrics();
		TextView tvInstall = new TextView(getContext());
		tvInstall.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvInstall.setGravity(Gravity.CENTER);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvInstall.setLayoutParams(lp);
		tvInstall.setText("Install");

		tvInstall.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27.5F);
		include.setGravity(Gravity.CENTER);
		include.addView(tvInstall,lp);
				
		// All sizes are dp values turned into pixels for the current display.
		int h_margin = (int) DisplayUtil.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP, 37F);
		int v_top = (int) DisplayUtil.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP, 20F);
		int button_h = (int) DisplayUtil.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP, 44F);

		// With a custom view in landscape the button is 320dp wide minus the 37dp margin on each
		// side, so 246dp. It sits bottom-right, 20dp above the bottom edge. Otherwise it spans the
		// width inside 37dp side margins.
		if(isCustomView) {
			if(size.x > size.y) {
				int button_w =  (int) DisplayUtil.applyDimension(getContext(),TypedValue.COMPLEX_UNIT_DIP, 320F);
				int btw = button_w - h_margin*2;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btw,button_h);
				params.setMargins(h_margin, 0, h_margin, v_top);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				include.setLayoutParams(params);				
			} else {
				// This portrait case has the same layout as the no-custom-view branch below: full
				// width inside 37dp side margins, 44dp tall, 20dp above the bottom.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,button_h);
				params.setMargins(h_margin, 0, h_margin, v_top);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				include.setLayoutParams(params);				
			}
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,button_h);
			params.setMargins(h_margin, 0, h_margin, v_top);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			include.setLayoutParams(params);
		}
		return include;
	}
	
	
	@Override
	protected Point calculationMetrics() {
		// Builds a new Point each time, so callers changing it leave mScreen as it is.
		return new Point(mScreen.x, mScreen.y);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back key-up returns false without reaching super, so the base class's back handling
		// never runs. Other keys go to super as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected boolean isAutoLoop() {
		return false;
	}

	@Override
	protected void toNext(AdOffer offer) {
	}
	
}
