package com.calvetro.pricepirates.android.ui.universal;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvetro.pricepirates.android.CacheManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;
import uk.co.senab.bitmapcache.CacheableImageView;

/**
 * A {@link android.widget.ImageView} which allows to load images from the network and caches them for later use.
 */
public class NetworkedCacheableImageView extends CacheableImageView {

    /**
     * Callback for the end of a background load. It runs on the UI thread, and its argument is
     * null when the view was already gone or the fetch failed.
     */
    public interface OnImageLoadedListener {

        public void onImageLoaded(CacheableBitmapDrawable result);

    }

    // drawable cache object
    private final BitmapLruCache mCache = CacheManager.getInstance().getCache();
    // reference to the currently running task
    private ImageUrlAsyncTask mCurrentTask;

    public NetworkedCacheableImageView(final Context context, final AttributeSet attrs) {

        super(context, attrs);

    }

    /**
     *
     * loadImage loads an image from the network (or cache)
     *
     * @param url The image's URL
     * @param defaultImage The drawable that is used during fetching from the network / cache
     * @param uniqueId Tag that is used to avoid setting a drawable on an already recycled object
     * @param animated Animation flag (the drawable is currently assigned the same way either way)
     * @param listener A listener to get informed when the image finishes loading
     *
     * @return 'true' if the image was found in the memory cache, 'false' if it is still loading or the tag is invalid
     */
    public boolean loadImage(final String url, final Drawable defaultImage, final String uniqueId,
                             final boolean animated, final OnImageLoadedListener listener) {

        // cancel running tasks
        if (mCurrentTask != null) {
            // The previous task is cancelled before the tag is checked, so even a call with an
            // invalid tag stops an older load for this view. A cancelled AsyncTask never reaches
            // onPostExecute, so the old listener is not called.
            mCurrentTask.cancel(true);
        }

        // A null or empty id returns false without starting a task and without touching the
        // current drawable.
        if ((uniqueId == null) || uniqueId.isEmpty()) {

            // tag is not valid
            return false;

        }

        // Only the memory cache is checked on the calling thread. The disk cache and the network
        // are left to the background task.
        BitmapDrawable wrapper = mCache.getFromMemoryCache(url);

        if (wrapper != null) {

            // image is in memory cache
            if (uniqueId.equals(getTag())) {

                // drawable is not recycled (so far), so assign it now to the imageView!
                if (animated) {
                    setImageDrawable(wrapper);
                } else {
                    setImageDrawable(wrapper);
                }

            }

            // This returns true even when a tag mismatch meant nothing was assigned. The listener
            // is not called on this path.
            return true;

        } else {

            // image not found in cache: set default image for now
            if (uniqueId.equals(getTag())) {

                // The placeholder is shown only while the tag still matches, so a view rebound to
                // another item is left alone.
                setImageDrawable(defaultImage);

            }

            // start loading asynchronously
            mCurrentTask = new ImageUrlAsyncTask(this, mCache, null, listener, defaultImage, uniqueId, animated);
            mCurrentTask.execute(url);
            return false;

        }

    }

    /**
     *  ImageUrlAsyncTask fetches the image data from the network or cache and assigns it to the ImageView
     */
    private static class ImageUrlAsyncTask extends AsyncTask<String, Void, CacheableBitmapDrawable> {

        // drawables cache
        private final BitmapLruCache mCache;

        // ImageView the task is assigned to
        private final WeakReference<ImageView> mImageViewRef;

        // image finished loading listener
        private final OnImageLoadedListener mListener;

        // animation flag
        private final boolean mAnimated;

        // decode options for the bitmap fetching
        private final BitmapFactory.Options mDecodeOpts;

        // default drawable (before the fetched image arrives)
        private final Drawable mDefaultImage;

        // reference string that will be compared with the ImageView's tag prior to assigning
        private final String mUniqueId;

        /**
         * Constructor for the AsyncTask
         *
         * @param imageView The ImageView the task is assigned to
         * @param cache The cache containing all cached drawables
         * @param decodeOpts Decode options to use.
         * @param listener ImageView finished loading listener
         * @param defaultImage drawable to display while this task is still running
         * @param bindTag reference tag to compare prior to assigning the fetched image
         * @param animated animation flag
         */
        ImageUrlAsyncTask(final ImageView imageView, final BitmapLruCache cache,
                          final BitmapFactory.Options decodeOpts, final OnImageLoadedListener listener,
                          final Drawable defaultImage, final String bindTag, final boolean animated) {

            mCache = cache;
            // The weak reference lets a pending task outlive the view without keeping it, and its
            // Context, from being collected.
            mImageViewRef = new WeakReference<>(imageView);
            mListener = listener;
            mDecodeOpts = decodeOpts;
            mDefaultImage = defaultImage;
            mUniqueId = bindTag;
            mAnimated = animated;

        }

        /**
         * Code to execute in background
         */
        @Override
        protected CacheableBitmapDrawable doInBackground(final String... params) {

            CacheableBitmapDrawable result;

            try {

                ImageView iv = mImageViewRef.get();

                // If the view was collected before the task ran, no cache lookup or network
                // request is made and the result is null.
                if (iv == null) {

                    result = null;

                } else {

                    final String url = params[0];

                    // Try and fetch cached version of image
                    result = mCache.get(url, mDecodeOpts);

                    // mCache.get can also return a disk-cached copy, so the network is used only
                    // when both caches miss.
                    if (result == null) {

                        // If no cached image was found, then open a stream to the resource
                        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        // Each limit is 30000 ms, or 30 s. A stalled server ends in an
                        // IOException, so the task yields null and the default image is shown.
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(30000);
                        final InputStream is = new BufferedInputStream(conn.getInputStream());

                        // Add the fetched bitmap to our cache
                        result = mCache.put(url, is, mDecodeOpts);

                    }

                }

            } catch (IOException e) {

                result = null;

            }

            return result;
        }

        /**
         * Code to execute on the UI-thread when background task finishes
         */
        @Override
        protected void onPostExecute(final CacheableBitmapDrawable result) {

            super.onPostExecute(result);

            final ImageView iv = mImageViewRef.get();

            if (iv != null) {

                // Assign drawable only if the ImageView's tag still matches (i.e. it isn't recycled)
                if (result != null) {

                    // internet image loaded successfully
                    if (mUniqueId.equals(iv.getTag())) {

                        if (mAnimated) {
                            iv.setImageDrawable(result);
                        } else {
                            iv.setImageDrawable(result);
                        }

                    }

                } else {

                    // there was an error loading the image: display the default replacement image
                    if (mUniqueId.equals(iv.getTag())) {

                        iv.setImageDrawable(mDefaultImage);

                    }

                }

            }

            // The listener is called even when the view is gone or the tag no longer matches, with
            // null on failure.
            if (mListener != null) {

                mListener.onImageLoaded(result);

            }

        } // onPostExecute

    } // ImageUrlAsyncTask

}
