// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (not served by any registry): display()
// hands the loading on to Universal Image Loader (initialised here with its default configuration
// when the app has not done so) and reports the steps to the xUtils-style callback.
package com.lidroid.xutils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.view.View;

public class BitmapUtils {
	private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void display(ImageView container, String uri) {
		display(container, uri, defaultConfig, new DefaultBitmapLoadCallBack<ImageView>());
	}

	public void display(final ImageView container, final String uri, final BitmapDisplayConfig config,
			final DefaultBitmapLoadCallBack<ImageView> callBack) {
		callBack.onPreLoad(container, uri, config);
		if (TextUtils.isEmpty(uri)) {
			callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(config.getLoadingDrawable())
				.cacheInMemory(true)
				.cacheOnDisk(true)
				// UIL calls this on the main thread with the loaded bitmap; the callback shows it.
				.displayer((bitmap, imageAware, loadedFrom) -> callBack.onLoadCompleted(container, uri,
						bitmap, config, from(loadedFrom)))
				.build();
		ImageLoader.getInstance().displayImage(uri, new ImageViewAware(container), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
					}
				});
	}

	public void pauseTasks() {
		ImageLoader.getInstance().pause();
	}

	public void resumeTasks() {
		ImageLoader.getInstance().resume();
	}

	private static BitmapLoadFrom from(LoadedFrom loadedFrom) {
		switch (loadedFrom) {
		case MEMORY_CACHE:
			return BitmapLoadFrom.MEMORY_CACHE;
		case DISC_CACHE:
			return BitmapLoadFrom.DISK_CACHE;
		default:
			return BitmapLoadFrom.URI;
		}
	}
}
