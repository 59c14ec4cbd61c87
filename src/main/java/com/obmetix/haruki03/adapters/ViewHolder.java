/*
 * Caches one scan-result row's views so ScanResultAdapter rebinds recycled rows without repeated
 * lookups.
 */
package com.obmetix.haruki03.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView appIcon, btnUnistall, btnIgnore;
	TextView appName;
}
