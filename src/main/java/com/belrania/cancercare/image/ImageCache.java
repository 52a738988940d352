/*
 * Caches decoded bitmaps in two layers. The memory layer is an LruCache bounded by bitmap byte
 * size. The disk layer keeps new entries in a pending map until flush() writes them as PNG files
 * named by a hash of the key. getInstance stores the cache in a retained fragment with no view, so
 * the same instance is returned when the activity is recreated. Disk reads check the pending map
 * first, and disk methods are synchronized on the cache.
 */
package com.belrania.cancercare.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * A memory cache of bitmaps (a share of the heap) and a disk cache of scaled bitmaps in a folder
 * of the app's cache directory. Disk entries are held until flush() writes them.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    public static class ImageCacheParams {
        private final File diskCacheDir;
        /**
         * Default memory budget of 1 MiB, in bytes, because sizeOf measures entries in bytes.
         */
        private int memCacheSize = 1024 * 1024;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /**
         * The memory cache takes this share of the heap.
         */
        public void setMemCacheSizePercent(float percent) {
            // For example, 0.25 with a 64 MiB heap limit gives 16 MiB, in bytes to match sizeOf.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }

    /**
     * Keeps the cache across configuration changes of the activity.
     */
    public static class RetainFragment extends Fragment {
        private ImageCache imageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps imageCache set when the activity is recreated, so
            // getInstance finds the same cache again.
            setRetainInstance(true);
        }
    }

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskCacheDir;
    private final Map<String, Bitmap> pendingDiskWrites = new HashMap<String, Bitmap>();

    private ImageCache(ImageCacheParams params) {
        diskCacheDir = params.diskCacheDir;
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts each entry in bytes, so the LruCache limit is a byte budget; a 100x100
                // ARGB_8888 bitmap has 400 row bytes and counts 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Returns the cache kept by the fragment manager, creating it the first time.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            // Added under the tag with no view, so findFragmentByTag finds it next time. commit
            // runs later, but the local reference already receives the cache below.
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
        }
        if (fragment.imageCache == null) {
            fragment.imageCache = new ImageCache(params);
        }
        return fragment.imageCache;
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        // Null bitmaps are skipped because LruCache does not accept null values.
        if (bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public synchronized void addBitmapToDiskCache(String key, Bitmap bitmap) {
        if (bitmap != null) {
            pendingDiskWrites.put(key, bitmap);
        }
    }

    public synchronized Bitmap getBitmapFromDiskCache(String key) {
        // Pending writes are checked first, so a bitmap that was added but not yet flushed is
        // still found.
        Bitmap bitmap = pendingDiskWrites.get(key);
        if (bitmap == null) {
            File file = new File(diskCacheDir, hashKey(key));
            if (file.exists()) {
                // decodeFile returns null when the file cannot be decoded.
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        }
        return bitmap;
    }

    /**
     * Writes the pending disk entries as PNG files.
     */
    public synchronized void flush() {
        // Creates the folder on the first flush. An entry whose file cannot be opened is logged
        // and skipped.
        diskCacheDir.mkdirs();
        for (Map.Entry<String, Bitmap> entry : pendingDiskWrites.entrySet()) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(new File(diskCacheDir, hashKey(entry.getKey())));
                // The quality value 100 has no effect on lossless PNG.
                entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e(TAG, "flush - " + e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "flush - " + e);
                }
            }
        }
        // Clears every entry, including those that failed to write.
        pendingDiskWrites.clear();
    }

    /**
     * Flushes the disk cache and empties the memory cache.
     */
    public void close() {
        flush();
        memoryCache.evictAll();
    }

    private static String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Signum 1 makes the digest a positive number. The hex string drops leading zeros, so
            // a name can be shorter than 32 characters.
            return new BigInteger(1, digest.digest(key.getBytes())).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // The fallback file name comes from String.hashCode, which can be negative and can
            // collide.
            return String.valueOf(key.hashCode());
        }
    }
}
