/*
 * Displays a swipeable pager of full-screen images. The URI list and the start index come from the
 * intent extras. Each page is a new ImageView, created when the pager asks for it and removed when
 * the pager discards it. Its bitmap is loaded through an ImageFetcher built with the screen's
 * pixel size.
 */
package com.belrania.cancercare.image;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.holoeverywhere.app.Activity;

/**
 * Shows the images of "extra_image_uri_list" full screen, one page each, starting at the index
 * "extra_image".
 */
public class ImageDetailActivity extends Activity {
    public static final String EXTRA_IMAGE = "extra_image";
    public static final String EXTRA_IMAGE_URI_LIST = "extra_image_uri_list";

    private ImageFetcher imageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<Uri> imageUris = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_URI_LIST);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        imageFetcher = new ImageFetcher(this, metrics.widthPixels, metrics.heightPixels);

        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUris.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageDetailActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Loading happens as the pager builds a page, which by default covers the current
                // page and its neighbours.
                imageFetcher.loadImage(imageUris.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, so identity matches a view to its
                // page.
                return view == object;
            }
        });
        // Called after setAdapter because the pager needs the page count to move to the index;
        // without the extra, the first image opens.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_IMAGE, 0));
        setContentView(pager);
    }
}
