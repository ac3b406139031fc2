/*
 * Serves ad offers of one show type from a per-type ACache and refills that cache through
 * NetRequestAysncTask, which calls back here for the URL, the request body and parsing of the
 * reply. loadNext returns an undisplayed cached offer at once; if none exists it starts a request
 * and meanwhile falls back to a random cached offer. When the request ends, displayed entries are
 * purged and the new offers stored. Unless the request was a preload, the listener then gets a
 * fresh offer, else a cached one, else the error. isRequest stops a second request from starting
 * while one is pending.
 */
package com.raldalix.ad.extend.che.data;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import com.raldalix.ad.AdService;
import com.raldalix.ad.AdServiceHelper;
import com.raldalix.ad.extend.che.utils.AppUtil;
import com.raldalix.ad.extend.che.utils.NetUtil;
import com.raldalix.ad.extend.che.utils.UUIDS;
import com.raldalix.util.ACache;
import com.raldalix.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetAdHelper implements NetRequestAysncTask.DataNotify{
    /**
     * SOURCE_CACHE means the offer was taken straight from the cache and SOURCE_NET that it
     * followed a completed request; onError is only called when no cached offer could serve as a
     * fallback.
     */
    public interface DataNotify{
        public void onError(String id, int errorline, String message);
        public void onLoadFinish(String id, AdOffer offer,int source);
    }

    private static final int MAXCACHETIME=60*60*24;//最大缓存时长，60S*60M*24H，1天

    private static final int SOURCE_CACHE=1;
    private static final int SOURCE_NET=2;

    private Context mContext=null;
    private DataNotify mListener=null;
    private String mShowtype="";
    private ACache mCache;

    private boolean isPreLoad = false;
    /**
     * Set when a task is started and cleared only by onLoadFinish or onError.
     */
    private  boolean isRequest=false;

    public NetAdHelper( Context context, String showtype) {
        mContext=context;
        mShowtype = showtype;
        getCache();
    }

    public void setDataListener(DataNotify notify){
        mListener=notify;
    }

    public void preLoad(String adid){
        // A request already running stays the caller's, so its result still reaches the listener.
        if(!isRequest){
            isPreLoad=true;
        }
        request("",adid);
    }

    /**
     * If a request is already pending, none starts; when that pending one is a preload, its result
     * is not reported. If optold finds an offer, the listener is called now with SOURCE_CACHE and
     * called again with SOURCE_NET when the request completes.
     */
    public void loadNext(String id, String adid){

        AdOffer offer=opt();
        if(offer==null){
            request(id,adid);
            offer=optold();
        }
        if(offer!=null&&mListener!=null){
            mListener.onLoadFinish(id,offer, SOURCE_CACHE);
        }
    }

    /**
     * Displayed offers are skipped by opt() and deleted by clear() on the next save. If
     * serialising fails, the entry is removed instead so it cannot be chosen again.
     */
    public void toShow(String offerid){
        AdOffer offer=opt(offerid);
        if(offer!=null){
            offer.state=AdOffer.STATE_DISPLAY;
            try {
                put(offerid,offer.toJSONObject());
                AdServiceHelper.Console(1000, "toShow "+offerid);
            } catch (JSONException e) {
                getCache().remove(offerid);
            }
        }
    }

    /**
     * Each task gets its own cached thread pool, and the task calls back onLoadFinish or onError
     * on the main thread.
     */
    private void request(String id,String adid){
        if(!isRequest){
            NetRequestAysncTask asyncTask= new NetRequestAysncTask(id,adid,mShowtype);
            asyncTask.setDataNotifyListener(this);
            asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
            isRequest=true;
        }

    }

    /**
     * 按offerid取缓存的广告
     */
    private AdOffer opt(String offerid){
        JSONObject cache=getCache().getAsJSONObject(offerid);
        if(cache!=null){
            AdOffer offer =new AdOffer(cache,mShowtype);
            if(offer!=null&&!TextUtils.isEmpty(offer.offerid)){
                return offer;
            }
        }

        return null;
    }

    /**
     * 优先取最新的广告
     */
    private AdOffer opt(){
        // Returns the first offer, in getRomObjectList order, that has an offerid and is not
        // displayed; files that are not valid JSON are skipped.
        ACache cache=getCache();
        File[] files=cache.getRomObjectList();
        for(File f:files){
            String json=cache.getAsStringFomrFile(f);
            JSONObject object;
            try {
                object = new JSONObject(json);
                AdOffer offer =new AdOffer(object,mShowtype);
                if(offer!=null&&!TextUtils.isEmpty(offer.offerid)&&offer.state!=AdOffer.STATE_DISPLAY){
                    AdServiceHelper.Console(1000, "romad cache opt  "+offer.offerid);
                    // Offers whose package passes AppUtil.checkMySelfAPP are not returned but
                    // marked displayed, so later scans and clear() drop them.
                    if(!AppUtil.checkMySelfAPP(mContext,offer.package_name)){
                        return offer;
                    }else{
                        toShow(offer.offerid);
                    }
                }
            } catch (JSONException e) {/*能捕获到，肯定是系统内置文件*/}
        }
        return null;
    }

    /**
     * 随机取一个缓存的广告
     */
    private AdOffer optold(){
        ACache cache=getCache();
        File[] files=cache.getRomObjectList();
        if(files==null||files.length<1){
            return null;
        }else{
            /**
             * 随机取文件
             */
            int num=(int) (Math.random()*files.length);
            File[] files2=files.clone();
            for(int i=0;i<files.length;i++){
                files2[i]=files[(i+num)%files.length];
            }

            // Unlike opt(), displayed offers are accepted here, so a fallback can repeat an ad
            // already shown.
            for(File f:files2){
            String json=cache.getAsStringFomrFile(f);
            JSONObject object;
            try {
                object = new JSONObject(json);
                AdOffer offer =new AdOffer(object,mShowtype);
                if(offer!=null&&!TextUtils.isEmpty(offer.offerid)){
                    if(!AppUtil.checkMySelfAPP(mContext,offer.package_name)){
                        AdServiceHelper.Console(1000, "old cache opt "+offer.offerid);
                        return offer;
                    }
                }
            } catch (JSONException e) {/*能捕获到，肯定是系统内置文件*/}
        }
            return null;
        }
    }


    private void put(String offerid,final JSONObject offerjson){
        AdServiceHelper.Console(1000, "offerid:"+offerid);
        getCache().put(offerid,offerjson,MAXCACHETIME);
    }

    private ACache getCache(){
        if(mCache==null){
            mCache=ACache.get(mContext,mShowtype);
        }
        return mCache;
    }

    /**
     * utdid，仅第一次生成并缓存
     */
    private String getUtdId(Context context){
        // Generated once and stored in this show type's cache, so each show type keeps its own
        // stable id.
        String uuid=getCache().getAsString("utd_id");
        if(TextUtils.isEmpty(uuid)){
            uuid=UUIDS.getUUID();
            getCache().put("utd_id",uuid);
        }

        if(!TextUtils.isEmpty(uuid)){
            UUIDS.buidleID(context).updateUUID(uuid);
        }
        return uuid;
    }

    /**
     * 广告协议中定义的广告类型与chestnut上的不一样
     */
    private String covertType(String type){
        // Any other type gives "-1", and a null type throws.
        String typeString="-1";
        if(type.equals("banner")){
            typeString="0";
        }else if(type.equals("interest")){
            typeString="1";
        }else if(type.equals("native")){
            typeString="2";
        }
        return typeString;
    }


    @Override
    public String onGetURL() {
        // In test mode, a URL stored in the ACache opened without a show type overrides the
        // built-in endpoint.
        if(AdService.TEST_SERVER){
            String url=ACache.get(mContext).getAsString("chestnut_test_sever");
            if(TextUtils.isEmpty(url)){
                url="http://ads.adserver.example/ad/v1/fetch";
            }
            return url;
        }else{
            return "http://ads.adserver.example/ad/v1/fetch";
        }
    }

    @Override
    public JSONObject onRequest(String adid, String type) {
        JSONObject jobj=new JSONObject();
        try {
            ACache mCache=getCache();
            //协议版本、扩展段
            jobj.put("s_ver", "7");
            jobj.put("ext", "0");
            //ID
            jobj.put("mob_id", getUtdId(mContext));
            //通道号、客户端版本号
            jobj.put("ch_id",mCache.getAsString("channel"));
            jobj.put("ver",mCache.getAsString("version"));
            //网络类型
            jobj.put("net",NetUtil.getNetState(mContext));
            //设备号、平台版本、平台API版本
            jobj.put("dev", android.os.Build.MODEL);
            jobj.put("dev_ver",android.os.Build.DISPLAY);
            jobj.put("dev_api_ver",android.os.Build.VERSION.SDK_INT);
            //广告类型
            jobj.put("ad_type", covertType(mShowtype));
            //分辨率
            Point screenpoint=DisplayUtil.getScreenMetrics(mContext);
            // The shorter side is always screen_x, so a 1920x1080 landscape screen is sent as
            // screen_x 1080, screen_y 1920.
            if(screenpoint.x<screenpoint.y){
                jobj.put("screen_x", screenpoint.x);
                jobj.put("screen_y", screenpoint.y);
            }else{
                jobj.put("screen_x", screenpoint.y);
                jobj.put("screen_y", screenpoint.x);
            }


            /**
             * 站位类型
             */
            jobj.put("adid", adid);

            jobj.put("ad_type", AdOffer.covertAdType(type));

            //当前应用信息
            JSONObject object=new JSONObject();
            object.put("app_name", NetUtil.getAppName(mContext));
            object.put("app_pkg",NetUtil.getAppPackName(mContext));
            object.put("app_ver",NetUtil.getAppVersion(mContext));
            jobj.put("app",object);
            if(DataManager.applist!=null){
                JSONArray jsonArray=new JSONArray();
                for(String value: DataManager.applist){
                    jsonArray.put(value);
                }
                jobj.put("in",jsonArray);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    @Override
    public Object onPaser(JSONObject json) {
        List<AdOffer> list=new ArrayList<AdOffer>();
        JSONArray array=json.optJSONArray("apps");
        if(array!=null&&array.length()>0){
            for(int i=0;i<array.length();i++){
                AdOffer offer=new AdOffer(array.optJSONObject(i), mShowtype);
                if(offer!=null&&!TextUtils.isEmpty(offer.app_name)){
                    offer.downloadCacheImage(mContext);
                    list.add(offer);
                }
            }
        }

        return list;
    }

    @Override
    public void onLoadFinish(String id, Object data) {
        isRequest=false;
        if(data!=null){
            List<AdOffer> list=(List<AdOffer>) data;
            save(list);
        }
        // A preload ends here after refreshing the cache, without notifying the listener.
        if(isPreLoad){
            isPreLoad=false;
            return;
        }
        AdOffer offer =opt();
        if(offer!=null){
            if(mListener!=null){
                mListener.onLoadFinish(id,offer, SOURCE_NET);
            }
        }else{
            //数据拉取完成，但没有合适的广告
            onError(id,NetRequestAysncTask.TASK_ERROR_CACHE,"request finish,but no offer");
        }
    }

    @Override
    public void onError(String id, int errorline, String message) {
        isRequest=false;
        isPreLoad=false;
        AdOffer offer =optold();
        if(offer!=null){
            if(mListener!=null){
                mListener.onLoadFinish(id,offer, SOURCE_CACHE);
            }
        }else{
            if(mListener!=null){
                mListener.onError(id,errorline,message);
            }
        }
    }

    /**
     * Only displayed entries are purged first, so undisplayed old offers stay beside the new ones;
     * offers that fail to serialise are skipped.
     */
    private void save(List<AdOffer> list){

        clear();
        for(AdOffer offer:list){
            JSONObject offerjson;
            if(offer!=null){
                try {
                    offerjson = offer.toJSONObject();
                    put(offer.offerid,offerjson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清除本地已展示过的广告
     */
    private void clear(){
        // Entries whose file is not valid JSON are left in place.
        ACache cache=getCache();
        File[] files=cache.getRomObjectList();
        if(files==null||files.length<1){
            return;
        }else{
            for(File f:files){
                String json=cache.getAsStringFomrFile(f);
                JSONObject object;
                try {
                    object = new JSONObject(json);
                    AdOffer offer =new AdOffer(object,mShowtype);
                    if(offer!=null&&!TextUtils.isEmpty(offer.offerid)&&offer.state==AdOffer.STATE_DISPLAY){
                        cache.remove(offer.offerid);
                    }
                } catch (JSONException e) {/*能捕获到，肯定是系统内置文件*/}
            }

        }
    }
}
