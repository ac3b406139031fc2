/*
 * Builds an ad view from an AdOffer. loadOffer and configuration changes both call initView, which
 * replaces a RelativeLayout root holding the first creative, an optional subclass view, a close
 * button and an install button. The abstract hooks let subclasses choose placement and extra
 * views. Images load asynchronously: each ImageView is stored in mImageViewList under an id,
 * ADImageLoadListener is asked to fetch the url or path, and the caller then hands the result back
 * through setBitmapToView. A timed loop started on attach and stopped on detach calls toNext every
 * loopDelayTime, and listener callbacks report show, click, hide and render events.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.PaintDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldalix.ad.extend.che.data.AdOffer;
import com.raldalix.util.DisplayUtil;

import java.util.HashMap;

/**
 * <h6>异步加载图片，加快布局</h6>
 * <h6>使用开放接口，可以实现自定义布局</h6>
 * <h6>支持图片，Gif图片，视频播放，支持横、竖屏切换</h6>
 *
 */
public abstract class CBaseAdview extends RelativeLayout 
{
	
	/**
	 * These are the values of AdCreative.tp that paser switches on; any other value gives an empty
	 * placeholder View.
	 */
	public static final String AD_TP_IMAGE = "img";
	public static final String AD_TP_GIF   = "gif";
	public static final String AD_TP_VIDEO = "video";
	
	/**
	 * These are the values of AdOffer.close; the BUTTON variants put the close view in a bottom
	 * corner.
	 */
	public static final String AD_CLOSE_NONE = "0";
	public static final String AD_CLOSE_LEFTTOP = "1";
	public static final String AD_CLOSE_RIGHTTOP = "2";
	public static final String AD_CLOSE_LEFTBUTTON = "3";
	public static final String AD_CLOSE_RIGHTBUTTON = "4";
	
	/**
	 * These are the values of AdCreative.compose, which paserLayout maps to RelativeLayout
	 * alignment rules; "0", null and unknown values add no rule.
	 */
	public static final String AD_COMPOSE_NONE = "0";
	public static final String AD_COMPOSE_LEFT = "1";
	public static final String AD_COMPOSE_RIGHT = "2";
	public static final String AD_COMPOSE_TOP = "3";
	public static final String AD_COMPOSE_BOTTON = "4";
	public static final String AD_COMPOSE_LEFT_TOP = "5";
	public static final String AD_COMPOSE_LEFT_BOTTON = "6";
	public static final String AD_COMPOSE_RIGHT_TOP = "7";
	public static final String AD_COMPOSE_RIGHT_BOTTON = "8";
	public static final String AD_COMPOSE_CENTER = "9";
	
	private CheADEvent mAdEventListener;
	private CheADInstallEvent mCheADInstallEvent;
	private CheVideoADEvent mVideoAdEventListener;
	private Context    mContext;
	
	/**
	 * Refreshed from the screen metrics on every build, so after a rotation it holds the new
	 * orientation's size.
	 */
	protected Point    mScreen = null;
	
	protected AdOffer  mAdOffer;
	
	private ViewGroup   mRootView;
	
	/**
	 * Maps view ids (hash codes of a creative's cache path or of the icon object) to ImageViews so
	 * that late bitmaps can find their view. A rebuild that puts the same key replaces the entry,
	 * so the newest view with that id gets the bitmap.
	 */
	private HashMap<Integer,ImageView> mImageViewList = new HashMap<Integer,ImageView>();
	private ADImageLoadListener mListener;
	/**
	 * This is the live loop flag, separate from the isAutoLoop() hook: startAutoNext copies the
	 * hook's answer here and stopAutoNext clears it.
	 */
	private boolean isAutoLoop = false;
	/**
	 * Given in milliseconds because postDelayed takes milliseconds: 60 * 1000 = 60000, one minute.
	 */
	private long loopDelayTime = 60 * 1000;
	
	private Runnable toNextRunner = new Runnable(){
		@Override
		public void run() {
			// Reads mAdOffer when it runs, not when it was posted, so it sees an offer loaded in
			// between.
			toNext(mAdOffer);
		}
	};
	
	private Runnable autoRunner = new Runnable(){
		@Override
		public void run() {
			// The flag is checked first so a tick already queued when stopAutoNext ran does
			// nothing.
			if(!isAutoLoop)return;
			post(toNextRunner);
			// The runner reschedules itself, giving one tick per loopDelayTime until the flag is
			// cleared or the callbacks are removed.
			if(isAutoLoop)postDelayed(this, loopDelayTime);
		}
	};
	
	
	public CBaseAdview(Context context) {
		super(context);
		mContext = context;
	}
	
	public void setAdEventListener(CheADEvent mCheADEvent) {
		mAdEventListener = mCheADEvent;
	}
	
	public void setVideoADEventListener(CheVideoADEvent mCheADEvent) {
		mVideoAdEventListener = mCheADEvent;
	}

	public void setCheADInstallEventListener(CheADInstallEvent mCheADEvent) {
		mCheADInstallEvent = mCheADEvent;
	}
	
	
	/**
	 * Each call rebuilds the whole view tree for the new offer.
	 */
	public void loadOffer(AdOffer mAdOffer) {
		initView(mAdOffer);
	}
	
	public void setADImageLoadListener(ADImageLoadListener mListener){
		this.mListener = mListener;
	}
	
	/**
	 * The id is the one given to onImageViewLoad; ids not in the map are ignored.
	 */
	public void setBitmapToView(int id,Bitmap bitmap) {
		if(mImageViewList != null && mImageViewList.containsKey(id)){
			ImageView mImageView  = mImageViewList.get(id);
			mImageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * In paser this picks which creative supplies the bitmap for an image view; null means the
	 * creative being shown.
	 */
	protected abstract AdOffer.AdCreative selectZorder();
	
	protected abstract Point calculationMetrics();
	
	protected abstract RelativeLayout.LayoutParams onRootLayoutParams();
	
	protected abstract LayoutParams getAdDIVLayoutParams();
	
	/**
	 * Receives the width and height of the creative's params, which may be the WRAP_CONTENT or
	 * MATCH_PARENT constants rather than sizes.
	 */
	protected abstract RelativeLayout.LayoutParams getCustomLayoutParams(int w , int h);
	
	protected abstract ViewGroup getCustomView();
	
	/**
	 * The flag is true when getCustomView returned a view during the same build.
	 */
	protected abstract ViewGroup getInstallButton(boolean isCustomView);
	
	/**
	 * <h6>是否需要自动播放</h6>
	 * @return
	 */
	protected abstract boolean isAutoLoop();
	
	protected abstract void toNext(AdOffer mAdOffer);
	
	/**
	 * Uses app_icon's own hashCode as the view id and map key. Width and height come from
	 * paserInt, so missing or non-numeric sizes become -1.
	 */
	protected ImageView getIconImageView() {
		if(mAdOffer==null || mAdOffer.app_icon == null)return null;
		int id = mAdOffer.app_icon.hashCode();
		ImageView mImageView = new ImageView(getContext());
		mImageView.setId(id);
		int height = paserInt(mAdOffer.app_icon.h);
		int width  = paserInt(mAdOffer.app_icon.w);
		mImageView.setMaxHeight(height);
		mImageView.setMaxWidth(width);
		mImageView.setScaleType(ImageView.ScaleType.FIT_START);
		mImageViewList.put(id, mImageView);
		if(mAdOffer.app_icon.bitmap != null) {
			mImageView.setImageBitmap(mAdOffer.app_icon.bitmap);
		} else {
			onNetImageLoadIcon(id,mAdOffer.app_icon);
		}
		return mImageView;
	}
	
	private void onNetImageLoadIcon(int id,AdOffer.icon mAdCreative){
		if(mListener != null){
			mListener.onImageViewLoad(id, mAdCreative.url, mAdCreative.cache,mAdOffer);
		}
	}
	
	/**
	 * Callbacks are removed before posting so repeated attaches do not queue a second runner; the
	 * first tick comes after one full delay.
	 */
	protected void startAutoNext() {
		isAutoLoop = isAutoLoop();
		removeCallbacks(autoRunner);
		postDelayed(autoRunner, loopDelayTime);
	}
	
	protected void stopAutoNext() {
		isAutoLoop = false;
		removeCallbacks(autoRunner);
	}
	
	private void setAdOffer(AdOffer mAdOffer){
		this.mAdOffer = mAdOffer;
	}
	
	/**
	 * The loop is cancelled before the offer changes and, if it was running, posted again after the
	 * build. mAdOffer is set before building because every builder reads it. A new tree replaces
	 * the old one. A null offer builds nothing, but the layout params are still set and
	 * onShowReader still fires with null.
	 */
	private void initView(AdOffer offer) {
		removeCallbacks(autoRunner);
		setAdOffer(offer);
		// Refreshed on every build, including rebuilds after configuration changes.
		this.mScreen = DisplayUtil.getScreenMetrics(getContext());
		
		if(offer != null) {
			removeView(mRootView);
			mRootView = new RelativeLayout(getContext());
			mRootView.setBackgroundColor(0xffffffff);
			mRootView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if(mAdEventListener != null)mAdEventListener.onClick(mAdOffer);
				}
			});
			// Fetched before the creative is built because its width and height are also passed to
			// getCustomLayoutParams.
			LayoutParams mCreativeLayoutParams = getAdDIVLayoutParams();
			
			ViewGroup mADLayout = createFormAdOffer();
			if(mADLayout != null) {
				// The ARGB alpha byte is 0x10 out of 0xFF, so this tint is almost transparent over
				// the white root.
				mADLayout.setBackgroundColor(0x1068228B);
				mRootView.addView(mADLayout, mCreativeLayoutParams);
			}
			
			LayoutParams mCustomLayoutParams = getCustomLayoutParams(mCreativeLayoutParams.width,mCreativeLayoutParams.height);
			ViewGroup mCustomView = getCustomView();
			if(mCustomView != null) {
				mCustomView.setBackgroundColor(0xff664939);
				// If the subclass gives no params, the view's own params are used, as
				// CBannerAdView's panel relies on.
				mRootView.addView(mCustomView,mCustomLayoutParams != null ? mCustomLayoutParams : mCustomView.getLayoutParams());
			}
			
			View mCloseView = createCloseView();
			if(mCloseView != null) {
				mCloseView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						if(mAdEventListener != null)mAdEventListener.onHide(mAdOffer);
					}
				});
				mRootView.addView(mCloseView);
			}
			
			// Only the exact string "1" adds the install button.
			if(mAdOffer != null && "1".equals(mAdOffer.has_install)) {
				View mInstallButton = getInstallButton(mCustomView != null);
				if(mInstallButton != null) {
					mInstallButton.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							// An install tap reports a normal click first, then the install event.
							if(mAdEventListener != null)mAdEventListener.onClick(mAdOffer);
							if(mCheADInstallEvent != null)mCheADInstallEvent.onInstall(mAdOffer);
						}
					});
					mRootView.addView(mInstallButton);
				}
			}
			
			LayoutParams mRootLayoutParams = onRootLayoutParams();
			addView(mRootView, mRootLayoutParams);
		}    
		
		// Applied on every call, even when a null offer built nothing.
		LinearLayout.LayoutParams mTLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		setLayoutParams(mTLayoutParams);
		// Reposts only if the loop was running, because the field was cleared by stopAutoNext or
		// set by startAutoNext.
		if(isAutoLoop)postDelayed(autoRunner, loopDelayTime);
		if(mAdEventListener != null)mAdEventListener.onShowReader(mAdOffer);
	}
	
	/**
	 * Returns null when close is "0" or has no known position. A null or empty close still makes a
	 * button, using plain WRAP_CONTENT params with no alignment rule.
	 */
	private View createCloseView() {
		if(mAdOffer == null || AD_CLOSE_NONE.equals(mAdOffer.close))return null;
		TextView mCloseView = new TextView(getContext());
		PaintDrawable mBgDrawable = new PaintDrawable(0xffeedfcc);
		mBgDrawable.setCornerRadius(10);
		mCloseView.setBackground(mBgDrawable);
		mCloseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		mCloseView.setText(" Closed ");
		// Converts 8 dp to pixels for the same padding on every side.
		int value = (int)DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 8);
		mCloseView.setPadding(value, value, value, value);
		
		LayoutParams mCloseAdLayoutParams = getCloseButtonLayout();
		if(mCloseAdLayoutParams != null) {
			mCloseView.setLayoutParams(mCloseAdLayoutParams);
			return mCloseView;
		}
		return null;
	}
	
	/**
	 * Only the first entry of zorders is shown. An empty FrameLayout is still returned when there
	 * is no offer or no creative, so initView always adds a frame for a non-null offer.
	 */
	private ViewGroup createFormAdOffer() {
		if(mImageViewList == null) {
			mImageViewList = new HashMap<Integer,ImageView>();
		}
		FrameLayout mFrameLayout = new FrameLayout(getContext());
		if(mAdOffer != null && mAdOffer.zorders != null && mAdOffer.zorders.size() > 0) {
			AdOffer.AdCreative mAdCreative = mAdOffer.zorders.get(0);
			if(mAdCreative != null) {
				View mCreativeView = paser(mAdCreative);
				if(mCreativeView != null) {
					mFrameLayout.addView(mCreativeView);
				}
			}
		}
		return mFrameLayout;
	}

	/**
	 * Top positions get a top margin equal to the status bar height, so the button sits below the
	 * status bar. getStatusBarHeight is used when getStatusBar returns a negative value. For
	 * example, close "2" aligns right and top with that margin, while "4" aligns right and bottom
	 * with none.
	 */
	private LayoutParams getCloseButtonLayout() {
		int heightpixel = DisplayUtil.getStatusBar(mContext);
		if(heightpixel<0)heightpixel = DisplayUtil.getStatusBarHeight(getContext());
		LayoutParams mCloseAdLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		if(mAdOffer != null && !TextUtils.isEmpty(mAdOffer.close)) {
			if(AD_CLOSE_NONE.equals(mAdOffer.close)) {
				return null;
			} else if(AD_CLOSE_LEFTTOP.equals(mAdOffer.close)) {
				mCloseAdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mCloseAdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mCloseAdLayoutParams.topMargin = heightpixel;
			} else if(AD_CLOSE_RIGHTTOP.equals(mAdOffer.close)) {
				mCloseAdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mCloseAdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mCloseAdLayoutParams.topMargin = heightpixel;
			} else if(AD_CLOSE_LEFTBUTTON.equals(mAdOffer.close)) {
				mCloseAdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mCloseAdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else if(AD_CLOSE_RIGHTBUTTON.equals(mAdOffer.close)) {
				mCloseAdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mCloseAdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else {
				return null;
			}
		}
		return mCloseAdLayoutParams;
	}
	
	/**
	 * For image creatives, cache must be non-null, because its hash becomes the view id and the
	 * map key. Video takes its width and height from the same layout params.
	 */
	private View paser(AdOffer.AdCreative mAdCreative){
		LayoutParams mLayoutParams = paserLayout(mAdCreative);
		View mView = null;
		if(AD_TP_IMAGE.equals(mAdCreative.tp)){
			// A null cache throws here; see the note above the method.
			int id  = mAdCreative.cache.hashCode();
			ImageView mImageView = new ImageView(getContext());
			mView = mImageView;
			mImageView.setId(id);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageViewList.put(id, mImageView);
			
			AdOffer.AdCreative zorders = selectZorder();
			// subclasses may not pick a creative; fall back to the one being shown
			if(zorders == null) zorders = mAdCreative;
			if(zorders.bitmap != null) {
				mImageView.setImageBitmap(zorders.bitmap);
			}else{
				onNetImageLoad(id, zorders);
			}
		} else if(AD_TP_VIDEO.equals(mAdCreative.tp)){
			mView = new CVideoView(getContext());
			((CVideoView)mView).setUrl(mAdCreative.url, mAdCreative.cache);
			((CVideoView)mView).initView(mLayoutParams.width, mLayoutParams.height);
		} else if(AD_TP_GIF.equals(mAdCreative.tp)){
			mView = new GifView(getContext());
			((GifView)mView).setMovieResource(mAdCreative.url, mAdCreative.cache);
		} else {
			// Unknown types get a blank View, so the frame still takes up the same space.
			mView = new View(getContext());
		}
		if(mView != null)mView.setLayoutParams(mLayoutParams);
		return mView;
	}
	
	/**
	 * Returns -1 for null, empty or non-numeric input; for example "48" gives 48 and "48px" gives
	 * -1.
	 */
	private int paserInt(String value){
		if(!TextUtils.isEmpty(value)){
			try {
				return Integer.parseInt(value);
			} catch (Exception e) {
			}
		}
		return -1;
	}
	
	private LayoutParams paserLayout(AdOffer.AdCreative mAdCreative){
		// Every branch keeps both sides at fill-parent and only adds alignment rules; for example,
		// compose "6" adds left and bottom.
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		if(AD_COMPOSE_NONE.equals(mAdCreative.compose)) return mLayoutParams;
		if(AD_COMPOSE_LEFT.equals(mAdCreative.compose)) {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if(AD_COMPOSE_LEFT_TOP.equals(mAdCreative.compose)) {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else if(AD_COMPOSE_LEFT_BOTTON.equals(mAdCreative.compose)) {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else if(AD_COMPOSE_RIGHT.equals(mAdCreative.compose)) {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if(AD_COMPOSE_RIGHT_TOP.equals(mAdCreative.compose)) {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else if(AD_COMPOSE_RIGHT_BOTTON.equals(mAdCreative.compose)) {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else if(AD_COMPOSE_BOTTON.equals(mAdCreative.compose)) {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else if(AD_COMPOSE_TOP.equals(mAdCreative.compose)) {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else if(AD_COMPOSE_CENTER.equals(mAdCreative.compose)) {
			mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			return mLayoutParams;
		}
		
		return mLayoutParams;
	}
	
	/**
	 * Passes the creative's cache as the path argument. Without a listener, the ImageView stays
	 * empty unless setBitmapToView is called some other way.
	 */
	private void onNetImageLoad(int id,AdOffer.AdCreative mAdCreative){
		if(mListener != null){
			mListener.onImageViewLoad(id, mAdCreative.url, mAdCreative.cache,mAdOffer);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The loop is stopped before detaching so no tick runs against a view that is off the
		// window.
		stopAutoNext();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onShow fires on every attach, not only the first one.
		if(mAdEventListener != null)mAdEventListener.onShow(this.mAdOffer);
		// Calls the hook, not the field, so a subclass decides each time the view is attached.
		if(isAutoLoop()) {
			startAutoNext();
		} else {
			stopAutoNext();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.i("CBaseAdview", "onLayout,changed="+changed+",l="+l+",t="+t+",r="+r+",b="+b);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds with the same offer so placement and mScreen follow the new orientation.
		this.removeView(mRootView);
		initView(mAdOffer);
	}
	
	class PlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer arg0) {
			// Reports the end of video playback to the video listener, if one is set.
			if(mVideoAdEventListener != null)mVideoAdEventListener.onEnd(mAdOffer);
		}
	}
	
	/**
	 * onShow fires on attach, onClick on root and install taps, onHide on a close tap, and
	 * onShowReader after each build.
	 */
	public interface CheADEvent {
		public void onShow(AdOffer mAdOffer);
		public void onClick(AdOffer mAdOffer);
		public void onHide(AdOffer mAdOffer);
		public void onShowReader(AdOffer mAdOffer);
	}
	
	public interface CheVideoADEvent {
		public void onStart(AdOffer mAdOffer);
		public void onPause(AdOffer mAdOffer);
		public void onRestart(AdOffer mAdOffer);
		public void onEnd(AdOffer mAdOffer);
	}
	
	public interface CheADInstallEvent {
		public void onInstall(AdOffer mAdOffer);
	}
	
	/**
	 * The implementer should load the image from url or path and pass it to setBitmapToView with
	 * the same id.
	 */
	public interface ADImageLoadListener {
		public void onImageViewLoad(int id,String url, String path,AdOffer mAdOffer);
	}
}
