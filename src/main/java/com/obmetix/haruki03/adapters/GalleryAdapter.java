/*
 * Supplies gallery cells that each show the icon of an installed app named by a GalleryItem
 * package. Recycled cells keep a ViewGallery in their tag, so only new cells inflate the layout.
 * getIcon falls back to the launcher image when the package can't be found.
 */
package com.obmetix.haruki03.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obmetix.haruki03.R;
import com.obmetix.sdk.utils.AppUtils;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	List<GalleryItem> galleryItem;
	/**
	 * Static, so it is shared with the static getIcon; each new adapter replaces the context used
	 * by every instance.
	 */
	static Context mContext;

	public GalleryAdapter(Context context, List<GalleryItem> galleryItem) {
		mContext = context;
		this.galleryItem = galleryItem;
	}

	@Override
	public int getCount() {
		return galleryItem.size();
	}

	@Override
	public Object getItem(int position) {
		return galleryItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		View view;
		ViewGallery viewGallery;
		// A reused cell already carries its ViewGallery tag, so only the bitmap is rebound below.
		if (convertView != null) {
			view = convertView;
			viewGallery = (ViewGallery) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.galleryitem, null);
			viewGallery = new ViewGallery();
			viewGallery.imgIcon = (ImageView) view.findViewById(R.id.appScan);
			view.setTag(viewGallery);
		}

		GalleryItem item = galleryItem.get(position);
		String pk = item.getPackageName();
		viewGallery.imgIcon.setImageBitmap(getIcon(pk));

		return view;
	}

	/**
	 * The launcher bitmap is decoded first, so an uninstalled or misspelled package returns that
	 * image instead of failing.
	 */
	public static Bitmap getIcon(String pk) {
		Drawable icon = null;
		Bitmap bit = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
		try {
			icon = mContext.getPackageManager().getApplicationIcon(pk);
			bit = AppUtils.getIconBitmap(icon);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return bit;
	}
}
