/*
 * Turns a content Uri into a scaled Bitmap. The processBitmap override casts its argument to a Uri
 * and asks the Activity's content resolver for the file path behind it. It then hands that path,
 * the target width and height and the image cache to decodeSampledBitmapFromFile. The Activity is
 * kept only for its content resolver.
 */
package com.belrania.cancercare.image;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

public class ImageFetcher extends ImageResizer {

    private Activity context;

    public ImageFetcher(Activity context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        this.context = context;
    }

    public ImageFetcher(Activity context, int imageSize) {
        super(context, imageSize);
        this.context = context;
    }

    private Bitmap processBitmap(Uri uri) {
        String filename = getFilenameFromUri(uri);
        // When the query returned no row, the null filename is passed on to the decoder as it is.
        return decodeSampledBitmapFromFile(filename, mImageWidth, mImageHeight, getImageCache());
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // A caller passing anything but a Uri gets a ClassCastException here.
        return processBitmap((Uri) data);
    }

    private String getFilenameFromUri(Uri contentUri) {
        // The "_data" column holds the file path. Only the first row of the result is read; with
        // no row there is no file.
        String[] projection = {"_data"};
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow("_data");
        String filename = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        cursor.close();
        return filename;
    }

}
