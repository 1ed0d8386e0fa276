package com.valdanor.groupon.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.valdanor.groupon.Groupon;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads images by URL in the background and keeps them in a soft cache.
 */
public class AsyncImageLoader {

	// Only touched on the main thread.
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the image already loaded for imageUrl, or null and loads it in the background. The
	 * callback then gets it on the main thread. A null, empty or failing URL never calls back.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		if (imageUrl == null || "".equals(imageUrl)) {
			return null;
		}
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		if (softReference != null) {
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap;
				try {
					bitmap = Groupon.getBitmap(imageUrl);
				} catch (Exception e) {
					return;
				}
				if (bitmap == null) {
					return;
				}
				final Drawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
				handler.post(new Runnable() {
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
