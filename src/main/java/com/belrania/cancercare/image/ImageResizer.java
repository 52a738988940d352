package com.belrania.cancercare.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An ImageWorker that decodes images scaled down to a requested width and height.
 */
public abstract class ImageResizer extends ImageWorker {
    protected int mImageWidth;
    protected int mImageHeight;

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public ImageResizer(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    /**
     * Decodes the file subsampled to no less than the requested size. With a cache, the scaled
     * bitmap is looked up in and added to its disk cache.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight,
            ImageCache cache) {
        final String key = filename + ":" + reqWidth + "x" + reqHeight;
        Bitmap bitmap = cache != null ? cache.getBitmapFromDiskCache(key) : null;
        if (bitmap == null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filename, options);
            if (cache != null) {
                cache.addBitmapToDiskCache(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size, e.g. a
     * 2000x1500 image for 200x200 gives 4 (500x375).
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
