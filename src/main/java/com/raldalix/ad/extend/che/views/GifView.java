/*
 * Plays an animated gif, decoded with Movie from its cached file path, redrawing it every frame.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

// Draws a gif creative decoded from its cached file.
public class GifView extends View {

	private Movie mMovie;
	private long mStart = 0;

	public GifView(Context context) {
		super(context);
		// Movie drawing needs a software layer.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(String url, String cache) {
		// Only the cache path is used; if decoding fails, mMovie is null and nothing is drawn.
		mMovie = Movie.decodeFile(cache);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mStart == 0) {
			mStart = now;
		}
		int duration = mMovie.duration();
		// A duration of 1000 ms with 2500 ms elapsed gives time 500; a zero duration stays on the
		// first frame.
		mMovie.setTime(duration > 0 ? (int) ((now - mStart) % duration) : 0);
		mMovie.draw(canvas, 0, 0);
		// Invalidating in onDraw asks for the next frame, so the animation keeps looping.
		invalidate();
	}
}
