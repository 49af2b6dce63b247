/*
 * Builds the Universal Image Loader configuration and its default display options, choosing the
 * disk cache directory from a stored preference. cacheDir feeds initConfig, which also embeds
 * initDisplay as the default options. The loader instance itself comes from Public, and
 * dismissLoader tears down the shared singleton.
 */
package com.quanotra.mitube.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.quanotra.mitube.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class ImgLoaderMgr {

    public static File cacheDir(Context context) {
        // The external mivue_cache directory is used only when loadUseExternalSdCache returns true
        // and external storage is mounted. Every other case falls back to the app's own cache
        // directory.
        boolean useSDCache = Public.getDataMgr(context).loadUseExternalSdCache(false);
        File cache_dir;
        if (useSDCache) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cache_dir = new File(Environment.getExternalStorageDirectory(), "mivue_cache");
            } else {
                cache_dir = context.getCacheDir();
            }
        } else {
            cache_dir = context.getCacheDir();
        }
        if (!cache_dir.exists()) {
            cache_dir.mkdirs();
        }
        return cache_dir;
    } //cacheDir

    //////Universal Image Loader//////
    public static ImageLoaderConfiguration initConfig(Context context) {
        final int intMaximunSize = 600;
        // 2 * 1024 * 1024 = 2,097,152 bytes for the LRU memory cache. A 400x600 ARGB_8888 bitmap,
        // at the size limit and pixel format set here, takes 400*600*4 = 960,000 bytes, so the
        // cache holds about two bitmaps of that size.
        final int intUniverseLoaderCacheSize = 2 * 1024 * 1024;

        // LIFO processing serves the most recently requested images first. The disk cache is
        // capped at 128 * 1024 * 1024 = 134,217,728 bytes and 2000 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(400, intMaximunSize)
                .diskCacheExtraOptions(400, intMaximunSize, null)
                .threadPriority(4)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(initDisplay())
                .memoryCache(new LruMemoryCache(intUniverseLoaderCacheSize))
                .memoryCacheSize(intUniverseLoaderCacheSize)
                .diskCache(new UnlimitedDiscCache(cacheDir(context)))
                .diskCacheSize(128 * 1024 * 1024)
                .diskCacheFileCount(2000)
                .writeDebugLogs()
                .build();
        return config;
    }

    public static DisplayImageOptions initDisplay() {
        DisplayImageOptions display = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image_background)
                .showImageOnFail(R.drawable.default_image_background)
                .showImageForEmptyUri(R.drawable.default_image_background)
                .delayBeforeLoading(100)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        return display;
    }

    public static ImageLoader getImageLoader(Context context) {
        return Public.getImageLoader(context);
    }

    public static void initImageLoader(Context context) {
        getImageLoader(context);
    }

    /**
     * Clears the bitmaps held in memory, then destroys the singleton. The loader must be
     * initialised again before it can display images.
     */
    public static void dismissLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader != null) {
            loader.clearMemoryCache();
            loader.destroy();
        }
    }
}
