package com.jalsavik.zhaimao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Image loading through Universal Image Loader. The loader is set up once per process; the init
 * methods choose the display options (default image, disk cache) used by later loads.
 */
public class ImageUtil {

	private static DisplayImageOptions options = buildOptions(0, false);

	/** Memory cache only; defaultRes shows while loading, for an empty URL and on failure. */
	public static void initImageLoader(Context context, int defaultRes) {
		init(context);
		options = buildOptions(defaultRes, false);
	}

	/** Memory and disk cache, no default image. */
	public static void initImageLoaderCache(Context context) {
		init(context);
		options = buildOptions(0, true);
	}

	/** Memory and disk cache; defaultRes shows while loading, for an empty URL and on failure. */
	public static void initImageLoaderCache(Context context, int defaultRes) {
		init(context);
		options = buildOptions(defaultRes, true);
	}

	/**
	 * Shows url in imageView. Works before any init (it sets the loader up from the view's
	 * context); a null or empty url shows the default image, or clears the view when none is set.
	 */
	public static void load(String url, ImageView imageView) {
		init(imageView.getContext());
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	private static synchronized void init(Context context) {
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	private static DisplayImageOptions buildOptions(int defaultRes, boolean diskCache) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(diskCache)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
