/*
 * Caches a gallery cell's icon view so GalleryAdapter rebinds recycled cells without another
 * lookup.
 */
package com.obmetix.haruki03.adapters;

import android.widget.ImageView;

class ViewGallery {
	ImageView imgIcon;
}
