// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), written from its callers.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/** Loads images from urls into ImageViews through Picasso. */
public class BitmapUtils {
	private final Context context;
	private Bitmap.Config bitmapConfig;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void display(ImageView view, String url) {
		if (TextUtils.isEmpty(url)) {
			if (loadFailedImage != 0) {
				view.setImageResource(loadFailedImage);
			}
			return;
		}
		// This stub hands loading and caching to Picasso, whereas xUtils BitmapUtils loads with
		// its own memory and disk cache.
		RequestCreator request = Picasso.with(context).load(url);
		if (bitmapConfig != null) {
			request.config(bitmapConfig);
		}
		if (loadFailedImage != 0) {
			request.error(loadFailedImage);
		}
		request.into(view);
	}
}
