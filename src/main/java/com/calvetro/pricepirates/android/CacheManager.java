/*
 * Holds one shared bitmap cache that initCache builds with a 10 MB memory tier and, when its
 * folder under the app cache directory exists or can be created, a 40 MB disk tier. getCache
 * returns null until initCache has run.
 */
package com.calvetro.pricepirates.android;

import android.content.Context;

import java.io.File;

import uk.co.senab.bitmapcache.BitmapLruCache;

public class CacheManager
{

	/**
	 * The builder takes sizes in bytes, so megabyte counts are multiplied by this: 10 becomes
	 * 10485760 and 40 becomes 41943040.
	 */
	private static final int MEGABYTE = 1024 * 1024;
	private static final String PATHNAME_BITMAP_CACHE = "bitmap_cache";
	private static final int MAX_SIZE_MEMORY_CACHE_MEGABYTES = 10;
	private static final int MAX_SIZE_DISK_CACHE_MEGABYTES = 40;

	// Singleton pattern
	private static CacheManager instance = null;

	public static CacheManager getInstance()
	{
		if (instance == null)
		{
			instance = new CacheManager();
		}
		return instance;
	}

	private CacheManager()
	{
	}

	// variables
	private BitmapLruCache mCache;
	private File mCachePath;

	public BitmapLruCache getCache()
	{
		return mCache;
	}

	public void initCache(Context context)
	{
		mCachePath = new File(context.getCacheDir() + "/" + PATHNAME_BITMAP_CACHE);
		if (!mCachePath.exists())
		{
			if (!mCachePath.mkdirs())
			{
				Logger.d("could not create disk cache location");
			}
		}
		else
		{
			printCacheSizes();
		}
		BitmapLruCache.Builder builder = new BitmapLruCache.Builder(context);
		builder.setMemoryCacheEnabled(true).setMemoryCacheMaxSize(MEGABYTE * MAX_SIZE_MEMORY_CACHE_MEGABYTES);
		// This is checked again because mkdirs above can fail; the disk tier is then left off
		// instead of pointing at a missing folder, and the cache works from memory only.
		if (mCachePath.exists())
		{
			builder.setDiskCacheEnabled(true).setDiskCacheLocation(mCachePath).setDiskCacheMaxSize(MEGABYTE * MAX_SIZE_DISK_CACHE_MEGABYTES);
		}
		else
		{
			Logger.d("disk cache location does not exists");
		}
		mCache = builder.build();
	}

	public void clearCache()
	{
		mCache.trimMemory();
	}

	public void printCacheSizes()
	{
		Logger.d("CACHE: DISK: %s: size: %s", PATHNAME_BITMAP_CACHE, Utils.getFileSizeAsString(Utils.getFolderSize(mCachePath)));
	}

}
