/*
 * Holds one ad offer parsed from JSON, with its creatives, icon and links, and writes it back with
 * the same keys so it can be stored and read again. downloadCacheImage gives each creative and the
 * icon a cache path and requests the image from AdImageHelper. The offer is its own image listener
 * and matches each returned path against those cache fields to attach the bitmap. covertAdType
 * maps ad type names to numeric codes and back.
 */
package com.raldalix.ad.extend.che.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;

import com.raldalix.ad.AdService;
import com.raldalix.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdOffer implements AdImageHelper.ImageLoadListener {

	public static final int STATE_NONE = 0;
	public static final int STATE_DOWN = 1;
	public static final int STATE_DISPLAY = 2;

	public String offerid;
	public String app_name;
	public String package_name;
	public icon app_icon;
	public String category;

	public String close;
	public String dynamic;
	public String adtype;
	public String has_install;//是否安装
	public String innertext;
	// 预下载
	public String predown;
	public String lj;
	public int state = STATE_NONE;
	public List<AdCreative> zorders;
	public List<String> links;

	public class AdCreative{
		
		/**
		 * The constructor never reads tp, so it stays "img" after parsing even though toJSONObject
		 * writes it out.
		 */
		public String tp = "img";
		public String compose;
		public String w;
		public String h;
		public String url;
		// url对应的本地图片
		public String cache;

		public Bitmap bitmap;

		public AdCreative(JSONObject obj) {
			compose = obj.optString("compose");
			w = obj.optString("w");
			h = obj.optString("h");
			url = obj.optString("url");
			cache = obj.optString("cache");
		}

		public JSONObject toJSONObject() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("tp", tp);// 类型
			obj.put("compose", compose);
			obj.put("w", w);
			obj.put("h", h);
			obj.put("url", url);
			obj.put("cache", cache);
			return obj;
		}

	}

	public class icon{
		public String w;
		public String h;
		public String url;
		public String cache;

		public Bitmap bitmap;

		public icon(JSONObject obj) {
			// Width and height fall back to "72" when absent and are kept as strings.
			w = obj.optString("w", "72");
			h = obj.optString("h", "72");
			url = obj.optString("url");
			cache = obj.optString("cache");
		}

		/**
		 * Used when "icon" is a plain string: the string becomes the url, and both sides are 72 dp
		 * converted to pixels with the global AdService context.
		 */
		public icon(String s) {
			// 默认一个icon
			int mm = (int) DisplayUtil.applyDimension(AdService.getContext(), TypedValue.COMPLEX_UNIT_DIP, 72.0F);
			w = "" + mm;
			h = "" + mm;
			url = s;//该url是编码过的icon图标
		}

		public JSONObject toJSONObject() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("w", w);
			obj.put("h", h);
			obj.put("url", url);
			obj.put("cache", cache);
			return obj;
		}

	}

	public AdOffer(JSONObject obj,String zone) {
		init(obj,zone);
	}

	//只缓存图标、创意
	public void downloadCacheImage(Context context) {
		// Paths take the form <external files dir>/_cache/ad/creative_<offerid>_<index> and
		// icon_<offerid>. The cache field is set after getBitmap returns, and results only arrive
		// through a Runnable posted to the main handler.
		String outDir = context.getExternalFilesDir(null)+ File.separator + "_cache" + File.separator+"ad" + File.separator;
		if (zorders != null) {
			for (AdCreative item : zorders) {
				if (item != null) {
					// indexOf finds the first equal element; AdCreative does not override equals,
					// so this is the item's own position, e.g. 0, 1, 2.
					String file = outDir + "creative_" + offerid + "_" + zorders.indexOf(item);
					AdImageHelper.getBitmap(context, item.url, file, this);
					item.cache = file;
				}
			}
		}
		
		if (app_icon != null) {
			// 下载icon缓存
			String file = outDir + "icon_" + offerid;
			AdImageHelper.getBitmap(context, app_icon.url, file, this);
			app_icon.cache = file;
		}
	}

	@Override
	public void onImageloadFinish(String cacheFile, Bitmap bitmap) {
		if (zorders != null) {
			for (AdCreative item : zorders) {
				// The first creative with a matching path takes the bitmap; the icon is checked
				// only when no creative matched.
				if (item != null && cacheFile.equals(item.cache)) {
					item.bitmap = bitmap;
					return;
				}
			}
		}
		if (app_icon != null && cacheFile.equals(app_icon.cache)) {
			app_icon.bitmap = bitmap;
			return;
		}
	}

	private void init(JSONObject obj,String zone) {
		if (obj != null) {
			offerid = obj.optString("offer_id");
			app_name = obj.optString("app_name");
			package_name = obj.optString("package_name");
			category = obj.optString("category");
			state = obj.optInt("state", STATE_NONE);
			adtype = obj.optString("adtype");
			// Missing flags get defaults: close and dynamic "0", has_install "1", lj "0", predown
			// empty; ApkPreDownHelper checks lj for the value "1".
			close = obj.optString("close", "0");
			dynamic = obj.optString("dynamic", "0");
			predown = obj.optString("predown", "");
			innertext = obj.optString("innertext");
			has_install  = obj.optString("has_install", "1");
			lj  = obj.optString("lj", "0");
			// Creatives without a url are skipped, so list positions can differ from the JSON
			// array's.
			if (!obj.isNull("zorder")) {
				zorders = new ArrayList<AdCreative>();
				JSONArray array = obj.optJSONArray("zorder");
				for (int i = 0; i < array.length(); i++) {
					JSONObject tmp = array.optJSONObject(i);
					AdCreative item = new AdCreative(tmp);
					if (!TextUtils.isEmpty(item.url)) {
						zorders.add(item);
					}
				}
			}

			// optJSONObject returns null when "icon" holds a string, which selects the string
			// constructor.
			if (!obj.isNull("icon")) {
				JSONObject tmp = obj.optJSONObject("icon");
				if (tmp != null) {
					app_icon = new icon(tmp);
				} else {
					app_icon = new icon(obj.optString("icon"));
				}
			}
			
			if(!obj.isNull("link")){
				links = new ArrayList<String>();
				JSONArray linkarr = obj.optJSONArray("link");
				for (int i = 0; i < linkarr.length(); i++) {
					String link = linkarr.optString(i);
					links.add(link);
				}
			}
			
			// Without offer_id, an id is built from two hash codes; hashes 12 and -5 give "12|-5".
			if(TextUtils.isEmpty(offerid)){
				offerid = app_name.hashCode()+"|"+package_name.hashCode();
			}
		}
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("offer_id", offerid);
		obj.put("state", state);
		obj.put("adtype", adtype);
		obj.put("app_name", app_name);
		obj.put("package_name", package_name);
		obj.put("category", category);
		obj.put("close", close);
		obj.put("dynamic", dynamic);
		obj.put("predown", predown);
		obj.put("innertext", innertext);
		obj.put("has_install", has_install);
		obj.put("lj", lj);
		// zorder
		JSONArray array = new JSONArray();
		// zorder and link are always written, as empty arrays when absent, so a reread offer gets
		// non-null lists; icon is written only when present.
		if (zorders != null) {
			for (AdCreative item : zorders) {
				array.put(item.toJSONObject());
			}
		}
		obj.put("zorder", array);
		// icon
		if(app_icon!=null){
			obj.put("icon", app_icon.toJSONObject());
		}
		//link
		JSONArray linkArray = new JSONArray();
		if(links!=null){
			for (String link : links) {
				linkArray.put(link);
			}
		}
		obj.put("link",linkArray);
		return obj;
	}

	/**
	 * Works both ways: "banner" gives "1" and "1" gives "banner", and likewise interest/2,
	 * native/3 and reward/4. Any other value, null included, comes back unchanged.
	 */
	public static String covertAdType(String adtype) {
		if ("banner".equals(adtype)) {
			return "1";
		}else if ("interest".equals(adtype)) {
			return "2";
		}else if ("native".equals(adtype)) {
			return "3";
		}else if ("reward".equals(adtype)) {
			return "4";
		}else if ("1".equals(adtype)) {
			return "banner";
		}else if ("2".equals(adtype)) {
			return "interest";
		}else if ("3".equals(adtype)) {
			return "native";
		}else if ("4".equals(adtype)) {
			return "reward";
		}
		return adtype;
	}
}
