package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

import java.io.File;

// Plays a video creative, from its cached file when there is one.
public class CVideoView extends VideoView {

	public CVideoView(Context context) {
		super(context);
	}

	public void setUrl(String url, String cache) {
		if (cache != null && new File(cache).exists()) {
			setVideoPath(cache);
		} else {
			setVideoURI(Uri.parse(url));
		}
	}

	public void initView(int w, int h) {
		start();
	}
}
