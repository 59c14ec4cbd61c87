package com.obmetix.haruki03.adapters;

/**
 * One icon of the scan gallery: the package whose icon GalleryAdapter shows.
 */
public class GalleryItem {
	private String packageName;

	public GalleryItem(String _packageName) {
		packageName = _packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
