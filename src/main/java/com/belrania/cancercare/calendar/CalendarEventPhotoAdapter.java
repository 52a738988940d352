/*
 * Feeds a grid with one ImageView per photo URI. Each view fills its column and takes the height
 * set through setItemHeight, and its bitmap comes from the image fetcher for that URI. Recycled
 * views are reused, with their layout params and image replaced on every call.
 */
package com.belrania.cancercare.calendar;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrania.cancercare.image.ImageFetcher;

import java.util.List;

/**
 * Square thumbnails of an event's photos, loaded through the image fetcher. The item id is the
 * position in the URI list.
 */
public class CalendarEventPhotoAdapter extends BaseAdapter {
	private final Context context;
	private final ImageFetcher imageFetcher;
	private final List<Uri> imageUris;
	private int itemHeight;
	/**
	 * Shared by every thumbnail. It stays MATCH_PARENT in both directions until setItemHeight is
	 * given a new height.
	 */
	private AbsListView.LayoutParams imageViewLayoutParams;

	public CalendarEventPhotoAdapter(Context context, ImageFetcher imageFetcher,
			List<Uri> imageUris) {
		this.context = context;
		this.imageFetcher = imageFetcher;
		this.imageUris = imageUris;
		imageViewLayoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Sets the height of every thumbnail, which is the column width so they stay square.
	 */
	public void setItemHeight(int height) {
		// An unchanged height returns early, which avoids a needless notifyDataSetChanged that
		// would rebind every visible cell.
		if (height == itemHeight) {
			return;
		}
		itemHeight = height;
		imageViewLayoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageUris.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUris.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is one this adapter made earlier, so the cast holds. Only a fresh view needs
		// center-crop scaling set once.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageView.setLayoutParams(imageViewLayoutParams);
		imageFetcher.loadImage(imageUris.get(position), imageView);
		return imageView;
	}
}
