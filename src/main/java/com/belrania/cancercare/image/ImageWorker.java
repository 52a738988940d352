package com.belrania.cancercare.image;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a bitmap for any data into an ImageView, through the memory cache when one is added.
 * Decoding runs on the calling thread. While work is paused the loading image shows and the
 * load waits until work resumes; once tasks exit early nothing more is decoded.
 */
public abstract class ImageWorker {
    private ImageCache imageCache;
    private int loadingImageResId;
    private boolean exitTasksEarly;
    private boolean pauseWork;
    private final Map<ImageView, Object> pausedLoads = new WeakHashMap<ImageView, Object>();

    public void loadImage(Object data, ImageView imageView) {
        if (data == null) {
            return;
        }
        pausedLoads.remove(imageView);
        final String key = String.valueOf(data);
        Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
        if (bitmap == null && !exitTasksEarly) {
            if (pauseWork) {
                pausedLoads.put(imageView, data);
            } else {
                bitmap = processBitmap(data);
                if (imageCache != null) {
                    imageCache.addBitmapToMemCache(key, bitmap);
                }
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(loadingImageResId);
        }
    }

    public void setLoadingImage(int resId) {
        loadingImageResId = resId;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    protected ImageCache getImageCache() {
        return imageCache;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        if (exitTasksEarly) {
            pausedLoads.clear();
        }
    }

    /**
     * Resuming loads the images that waited while work was paused.
     */
    public void setPauseWork(boolean pauseWork) {
        this.pauseWork = pauseWork;
        if (!pauseWork) {
            Map<ImageView, Object> waiting = new HashMap<ImageView, Object>(pausedLoads);
            pausedLoads.clear();
            for (Map.Entry<ImageView, Object> entry : waiting.entrySet()) {
                loadImage(entry.getValue(), entry.getKey());
            }
        }
    }

    public void flushCache() {
        if (imageCache != null) {
            imageCache.flush();
        }
    }

    public void closeCache() {
        if (imageCache != null) {
            imageCache.close();
        }
    }

    /**
     * Decodes the bitmap for the data; null when it cannot be decoded.
     */
    protected abstract Bitmap processBitmap(Object data);
}
