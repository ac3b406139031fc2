/*
 * Manages one ad platform's pool of ad objects, built per show type by the subclass's create, and
 * chooses which one is shown. Loading adds an ad to the pool, initialises it, wires the shared
 * inner listener and preloads it with the ad id found for its show type. Displaying moves a
 * matching pooled ad out as the current ad and attaches it to a rectangle or a view. When an ad
 * reports failure through onShowToNext, the engine retries with another pooled or freshly
 * preloaded ad of that type, and past the retry limit hands off through changeNextEnginer, which
 * posts to the load listener and schedules clearing of all retry counts five seconds later.
 */
package com.raldalix.ad.extend;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.raldalix.ad.AdEventLisener;
import com.raldalix.ad.AdServiceHelper;
import com.raldalix.ad.AdsConfig;
import com.raldalix.ad.SdkConfig;
import com.raldalix.util.HandlEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseAdEnginer {

    /**
     * Counts start at 1 on the first failure, so each show type gets one in-engine replacement;
     * its second counted failure hands off to the next engine.
     */
    public static final int AD_TRYVERTICAL_MAX = 1;
    private Context mContext;

    private String mAppId = "";
    /**
     * Failure count per show type; set to 0 for a type when it hands off and cleared entirely five
     * seconds after a hand-off.
     */
    private HashMap<String,Integer> mTryVertical = new HashMap<String,Integer>();
    /**
     * True while a clearing task is pending, so hand-offs inside the five-second window schedule
     * only one clear.
     */
    private boolean isResting = false;

    /**
     * The ad being shown; it is outside mAbsBaseAdRealizeList until changeTo puts it back.
     */
    protected AbsBaseAdRealize mCrrentDisplayAd;
    protected List<AbsBaseAdRealize> mAbsBaseAdRealizeList;

    private iLoadListener mLoadListener;
    private AdEventLisener mAdListener;

    private SdkConfig.Platform mPlatform;

    /**
     * Shared by every ad this engine loads; the plain events forward to mAdListener when set,
     * while the two show-to-next callbacks drive retry and hand-off.
     */
    private InsideAdEventListener mListener = new InsideAdEventListener() {

        @Override
        public void onVideoPlayStart(String showType) {
            if (mAdListener != null) {
                mAdListener.onVideoPlayStart(showType);
            }
        }

        @Override
        public void onVideoPlayEnd(String showType) {
            if (mAdListener != null) {
                mAdListener.onVideoPlayEnd(showType);
            }
        }

        @Override
        public void onLoad(String showType) {
            if (mAdListener != null) {
                mAdListener.onLoad(BaseAdEnginer.this.getType(), showType);
            }
        }

        @Override
        public void onClick() {
            if (mAdListener != null) {
                mAdListener.onClick();
            }

        }

        @Override
        public void onHide() {
            if (mAdListener != null) {
                mAdListener.onHide();
            }

        }

        @Override
        public void onShow() {
            if (mAdListener != null) {
                mAdListener.onShow();
            }

        }

        @Override
        public void onError(int vType) {
            if (mAdListener != null) {
                mAdListener.onError(vType);
            }
        }

        @Override
        public void onShowToNext(final int eventsource, final AdsConfig showType) {
            AdServiceHelper.Console(1020, mTryVertical + "", eventsource + "", showType.getShowType());
            // Counting first lets the check below see this failure: the first gives 1 and retries,
            // the second gives 2, exceeds 1 and hands off.
            addShowTypeTryVerical(showType);

            if(AD_TRYVERTICAL_MAX < getShowTypeTryVerical(showType)) {
                AdServiceHelper.Console(1021, showType.getShowType());
                final HashMap<String, Object> args = AdServiceHelper.ConverArgs(eventsource, mCrrentDisplayAd);
                changeNextEnginer(eventsource, showType, args);
                // Resetting to 0 gives the type another in-engine retry even before the
                // five-second clear runs.
                restShowTypeTryVerical(showType);
                return;
            }

            AdServiceHelper.Console(1022);
            // getShowNext ignores load state and removes what it returns; with none pooled, a
            // fresh preload adds one that is taken at once.
            AbsBaseAdRealize adto = getShowNext(showType.getShowType());
            if (adto == null) {
                //to next preload
                preLoad(showType.getShowType(), true);
                adto = getShowNext(showType.getShowType());
            }

            if (adto == null) {
                AdServiceHelper.Console(1023);
                final HashMap<String, Object> args = AdServiceHelper.ConverArgs(eventsource, mCrrentDisplayAd);
                changeNextEnginer(eventsource, showType, args);
            } else {
                changeTo(eventsource, adto);
            }
        }

        @Override
        public void onShowToNextEnginer(final String platformType, final AdsConfig showType, final int eventsource, final HashMap<String, Object> args) {

            // Runs later on the engine's handler rather than inside the failing ad's callback;
            // setLoadListener must have run first, as mLoadListener is used unchecked.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mLoadListener.onError2Next(platformType, showType, eventsource, args);
                }
            });
        }
    };
    private HandlEx handler = new HandlEx("adenginer");


    public void dump(){
        Log.d("sdk_dump", "当前sdk平台："+getType()+",ver:"+getVersion());
        if(mCrrentDisplayAd != null){
            Log.d("sdk_dump", getType()+"-平台当前广告：{"+mCrrentDisplayAd.toDumpString()+"}");
        }
        if(mTryVertical != null) {
            Log.d("sdk_dump", "重试计数器：" + mTryVertical.toString());
        }
        if (mAbsBaseAdRealizeList != null) {
            int length = 0;
            for (AbsBaseAdRealize adto : mAbsBaseAdRealizeList) {
                if (adto != null) {
                    length ++;
                    Log.d("sdk_dump", getType() + "-缓存列表广告：{" + adto.toDumpString() +"}");
                }
            }
            Log.d("sdk_dump",getType()+"-平台，共缓存广告：{"+length+"条");
        }
    }

    /**
     * True as soon as any pooled ad of the type reports isLoad() equal to 4; the current ad is not
     * checked.
     */
    public boolean isLoadState(AdsConfig showType){
        if (mAbsBaseAdRealizeList != null) {
            for (AbsBaseAdRealize adto : mAbsBaseAdRealizeList) {
                if(adto != null) {
                    if(adto.getAdShowType().equals(showType.getShowType())) {
                        if (adto.isLoad() == 4)
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Must precede loading or display, since each ad's Init and attachToScreen receive this
     * context.
     */
    public void Init(Context context, String appId) {
        AdServiceHelper.Console(1017,appId);
        mContext = context;
        mAppId = appId;
    }

    public void setLoadListener(iLoadListener loadListener) {
        mLoadListener = loadListener;
    }

    public void AdListener(AdEventLisener adListener) {
        this.mAdListener = adListener;
    }

    public void setPlatform(SdkConfig.Platform mPlatform) {
        this.mPlatform = mPlatform;
    }

    /**
     * Preloads one new ad per show type configured for the platform; does nothing until
     * setPlatform supplies ad ids.
     */
    public void preLoadAll() {
        if (mPlatform != null && mPlatform.ad_ids != null) {
            for(String _id:mPlatform.ad_ids.keySet()){
                preLoad(_id, true);
            }
        }
    }

    public void preLoad(String showtype, boolean bpreload) {
        AdsConfig mTargetAdsConfig = new AdsConfig();
        mTargetAdsConfig.setShowType(showtype);
        AdLoad(mTargetAdsConfig, bpreload);
    }

    /**
     * A missing platform, map, key or entry leaves the id empty, and loading still proceeds with
     * it.
     */
    public void AdLoad(AdsConfig showType, boolean bpreload) {
        String ad_id = "";
        String type = showType.getShowType() ;
        if (mPlatform != null && mPlatform.ad_ids != null && mPlatform.ad_ids.containsKey(type)) {
            SdkConfig.KVObject obc = mPlatform.ad_ids.get(showType.getShowType());
            if (obc != null) {
                ad_id = obc.value;
            }
        }
        AdLoad(ad_id, showType, bpreload);
    }

    /**
     * The ad joins the pool before Init and leaves it again if Init or preLoad throws. Only a
     * non-preload failure hands off, with source 1 and empty args.
     */
    public void AdLoad(String adid, final AdsConfig showType, final boolean bpreload) {
        // The pool is created lazily here; AdCrrentDisplay relies on this to create it.
        if (mAbsBaseAdRealizeList == null) {
            mAbsBaseAdRealizeList = new ArrayList<AbsBaseAdRealize>();
        }

        AbsBaseAdRealize adto = create(showType);
        if (adto != null) {
            try {
                mAbsBaseAdRealizeList.add(adto);
                adto.Init(mContext);
                adto.setAdEventListener(mListener);
                adto.preLoad(adid, bpreload);
            } catch (Exception e) {
                mAbsBaseAdRealizeList.remove(adto);
                if (!bpreload) {// 非预加载
                    final HashMap<String, Object> args = new HashMap<String, Object>();
                    changeNextEnginer(1, showType, args);
                }
            }
        } else {
            if (!bpreload) {// 非预加载
                final HashMap<String, Object> args = new HashMap<String, Object>();
                changeNextEnginer(1, showType, args);
            }
        }
    }

    public int getVersion() {
        return -1;
    }

    /**
     * Also stores the rectangle on the ad so changeTo can reattach a replacement at the same
     * place.
     */
    public void AdDisplayToPoint(AdsConfig showType, int x, int y, int w, int h) {
        AdCrrentDisplay(showType);
        if (mCrrentDisplayAd != null &&  mCrrentDisplayAd.getAdShowType().equals(showType.getShowType())) {
            mCrrentDisplayAd.Point_X = x;
            mCrrentDisplayAd.Point_Y = y;
            mCrrentDisplayAd.Point_W = w;
            mCrrentDisplayAd.Point_H = h;
            mCrrentDisplayAd.attachToScreen(mContext, x, y, w, h);
        } else {
            // No ad of the requested type is current, so the rectangle travels in args and the
            // request hands off with source 13.
            final HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("x", x);
            args.put("y", y);
            args.put("w", w);
            args.put("h", h);
            changeNextEnginer(13, showType, args);
        }
    }

    public void AdDisplayToView(AdsConfig showType, ViewGroup parent) {
        AdCrrentDisplay(showType);
        if (mCrrentDisplayAd != null && mCrrentDisplayAd.getAdShowType().equals(showType.getShowType())) {
            mCrrentDisplayAd.mParentView = parent;
            mCrrentDisplayAd.attachToScreen(mContext, parent);
        } else {
            // Same hand-off with source 12, carrying the parent view under key view.
            final HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("view", parent);
            changeNextEnginer(12, showType, args);
        }
    }

    public boolean isLoad (AdsConfig showType) {
        return false ;
    }

    /**
     * Detaches but keeps the reference, so the next display call detaches it again before
     * choosing.
     */
    public void AdDestroy() {
        if (mCrrentDisplayAd != null) {
            mCrrentDisplayAd.detachAd();
        }
    }

    public abstract String getType();

    protected abstract AbsBaseAdRealize create(AdsConfig showType);

    /**
     * Picks the first pooled ad of the type whose load state is neither 3 nor 5, removes it and
     * makes it current. If none qualifies, the just-detached ad stays current, so a caller whose
     * type matches it reattaches that ad.
     */
    private void AdCrrentDisplay(AdsConfig showType) {
        if (mAbsBaseAdRealizeList == null) {
            // No pool means nothing was loaded, so a non-preload load creates the pool and one ad;
            // if that fails it hands off with source 1 and the pool stays empty.
            AdLoad(showType, false);
        }

        if (mCrrentDisplayAd != null) {
            mCrrentDisplayAd.detachAd();
        }

        final int size = mAbsBaseAdRealizeList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                AbsBaseAdRealize adto = mAbsBaseAdRealizeList.get(i);
                if (adto != null) {
                    if (adto.getAdShowType().equals(showType.getShowType())) {
                        AdServiceHelper.Console(1018, getType(), adto.getAdLoadstate() + "");
                        if (adto.getAdLoadstate() != 3 &&
                                adto.getAdLoadstate() != 5) {
                            mCrrentDisplayAd = adto;
                            mAbsBaseAdRealizeList.remove(i);
                            break;
                        }
                    }
                } else {
                    AdServiceHelper.Console(1002,"size:" + size + ",i:" + i + "|||");
                }
            }
        }

    }

    /**
     * Hands off through mListener, then opens a five-second rest window if none is open; at its
     * end every type's count is cleared. Hand-offs at 0 s and 3 s give a single clear at 5 s.
     */
    private void changeNextEnginer(int eventsource, final AdsConfig showType, final HashMap<String, Object> args) {
        if (mListener != null) {
            mListener.onShowToNextEnginer(getType(), showType, eventsource, args);
            if (!isResting) {
                isResting = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isResting = false;

                        AdServiceHelper.Console(1019,getType());
                        mTryVertical.clear();
                    }
                }, 1000 * 5);
            }
        }

    }
    /**
     * Prints the three values and reports error -10000 only when an outer listener is set;
     * otherwise nothing happens.
     */
    public void onError(final String msg ,final String packetname ,final String adversion) {
        if(mAdListener != null) {
            System.out.println("chestnut_sdk_error:"+msg);
            System.out.println("chestnut_sdk_error:"+packetname);
            System.out.println("chestnut_sdk_error:"+adversion);
            mAdListener.onError(-10000);
        }
    }

    /**
     * Returns the outgoing ad to the pool and makes adto current. Sources 3 and 13 reuse the
     * outgoing ad's rectangle, 2 and 12 its parent view; 12 and 13 preload before attaching, and
     * any other source only preloads with bpreload false.
     */
    private void changeTo(int eventsource, AbsBaseAdRealize adto) {
        AbsBaseAdRealize last = mCrrentDisplayAd;
        mAbsBaseAdRealizeList.add(mCrrentDisplayAd);
        mCrrentDisplayAd = adto;
        AdServiceHelper.Console(1000,"to next form source:" + eventsource);
        if (eventsource == 3) {
            mCrrentDisplayAd.attachToScreen(mContext, last.Point_X, last.Point_Y, last.Point_W, last.Point_H);
        } else if (eventsource == 2) {
            mCrrentDisplayAd.attachToScreen(mContext, last.mParentView);
        } else if (eventsource == 13) {
            mCrrentDisplayAd.preLoad(mCrrentDisplayAd.mCurrentAdID, true);
            mCrrentDisplayAd.attachToScreen(mContext, last.Point_X, last.Point_Y, last.Point_W, last.Point_H);
        } else if (eventsource == 12) {
            mCrrentDisplayAd.preLoad(mCrrentDisplayAd.mCurrentAdID, true);
            mCrrentDisplayAd.attachToScreen(mContext, last.mParentView);
        } else {
            mCrrentDisplayAd.preLoad(mCrrentDisplayAd.mCurrentAdID, false);
        }
    }

    /**
     * Removes and returns the first non-null pooled ad of the type whatever its load state, or
     * null if none matches.
     */
    private AbsBaseAdRealize getShowNext(String showType) {
        if (mAbsBaseAdRealizeList == null) {
            mAbsBaseAdRealizeList = new ArrayList<AbsBaseAdRealize>();
        }

        for (int i = 0 ; i < mAbsBaseAdRealizeList.size(); i++) {
            AbsBaseAdRealize adto = mAbsBaseAdRealizeList.get(i);
            if (adto != null) {
                if (adto.getAdShowType().equals(showType)) {
                    mAbsBaseAdRealizeList.remove(i);
                    return adto;
                }
            }
        }
        return null;
    }

    //广告尝试计数
    private int  getShowTypeTryVerical(AdsConfig showType){
        if(mTryVertical == null){
            mTryVertical = new HashMap<String, Integer>();
        }
        // A type never counted, or cleared by the five-second reset, reads as 0.
        if(mTryVertical.containsKey(showType.getShowType())){
            return mTryVertical.get(showType.getShowType()).intValue();
        }
        return 0 ;
    }

    private void addShowTypeTryVerical(AdsConfig showType){
        if(mTryVertical == null) {
            mTryVertical = new HashMap<String, Integer>();
        }
        // A first failure stores 1; a type reset to 0 counts up to 1 again the same way.
        int size = 1;
        if(mTryVertical.containsKey(showType.getShowType())) {
             size = mTryVertical.get(showType.getShowType()).intValue() +1 ;
        }
        mTryVertical.put(showType.getShowType(),size);
        AdServiceHelper.Console(1024,size + "",showType.getShowType());
    }

    private void restShowTypeTryVerical(AdsConfig showType){
        if(mTryVertical == null) {
            mTryVertical = new HashMap<String, Integer>();
        }
        mTryVertical.put(showType.getShowType(), 0);
        AdServiceHelper.Console(1025,showType.getShowType());
    }

    /**
     * Receives each hand-off with the platform type, the config, the event source and the args
     * built for that source.
     */
    public interface iLoadListener {
        public void onError2Next(String pt, AdsConfig config, int vType, HashMap<String, Object> map);
    }
}
