/*
 * Runs one ad request on an AsyncTask. On the worker thread it asks the DataNotify listener for
 * the URL and request JSON, sends them with HttpUtil and passes the parsed reply to the listener's
 * onPaser. On the main thread it then calls onLoadFinish with that result, or onError with a code
 * naming the stage that failed. The listener must be set before execution.
 */
package com.raldalix.ad.extend.che.data;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.raldalix.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NetRequestAysncTask extends AsyncTask<Object,Object,Object> {

    public interface DataNotify{
        public JSONObject onRequest(String adid,String type);
        public Object onPaser(JSONObject json);
        public void onLoadFinish(String id, Object data);
        public void onError(String id,int errorLine,String message);
        public String onGetURL();
    }

    public final static int TASK_NONE=0;//开始
    public final static int TASK_ERROR_NOLISTENTER=1;//监听器无效
    public final static int TASK_ERROR_NETWORK=2;//网络异常
    public final static int TASK_ERROR_NETWORK_NOTURL=3;//URL无效
    public final static int TASK_ERROR_JSON=4;//JSON解释错误
    public final static int TASK_ERROR_CACHE=5;//缓存已经空了
    public final static int TASK_DONE=6;//正常结束

    private DataNotify mListener=null;
    /**
     * Advanced just before each stage in doInBackground, so the value left when it stops names the
     * stage that failed.
     */
    private int mErrorCode=TASK_NONE;
    private String mId ="";
    private String mADId ="";
    private String mAdType="";

    /**
     * onPostExecute treats a non-null value here as success and does not look at mErrorCode for
     * that.
     */
    public Object mData=null;

    public NetRequestAysncTask( String id,String adid,String adType) {
        mId = id;
        mADId =adid;
        mAdType=adType;
    }

    public void setDataNotifyListener(DataNotify listener){
        mListener=listener;
    }

    @Override
    protected Void doInBackground(Object... params) {
        if(mListener==null){
            mErrorCode=TASK_ERROR_NOLISTENTER;
            return null;
        }else{
            // An empty URL leaves TASK_ERROR_NETWORK_NOTURL; an empty reply or an HttpUtil
            // exception leaves TASK_ERROR_NETWORK; an invalid JSON reply ends with
            // TASK_ERROR_JSON.
            mErrorCode=TASK_ERROR_NETWORK_NOTURL;
            String strurl=onGetURL();
            if(!TextUtils.isEmpty(strurl)){
                mErrorCode=TASK_ERROR_NETWORK;
                JSONObject jobj= onRequest();
                try {
                    String jsonstring= HttpUtil.request(strurl, jobj);
                    if (!TextUtils.isEmpty(jsonstring)){
                        JSONObject jsonobject=new JSONObject(jsonstring);
                        mErrorCode=TASK_ERROR_JSON;
                        mData=onPaser(jsonobject);
                        // If onPaser returns null, the code is TASK_DONE but mData stays null, so
                        // onError is still called with TASK_DONE.
                        mErrorCode=TASK_DONE;
                    }
                } catch (JSONException e) {
                    mErrorCode=TASK_ERROR_JSON;
                } catch (Exception e){
                    e.printStackTrace();
                    mErrorCode=TASK_ERROR_NETWORK;
                }
            }
        }


        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        if(mData==null){
            onDataError(mErrorCode,"");
        }else{
            onDatasucces();
        }

    }

    private Object onPaser(JSONObject json){

        if(mListener!=null){
            return mListener.onPaser(json);
        }else{
            return new JSONObject();
        }
    }

    private JSONObject onRequest(){
        if(mListener!=null){
            return mListener.onRequest(mADId, mAdType);
        }else{
            return new JSONObject();
        }
    }

    private String onGetURL(){
        if(mListener!=null){
            return mListener.onGetURL();
        }else{
            return "";
        }
    }

    private void onDatasucces(){
        if(mListener!=null){
            mListener.onLoadFinish(mId, mData);
        }
    }

    private void onDataError(int line,String message){
        if(mListener!=null){
            mListener.onError(mId,line,message);
        }
    }


}
