/*
 * Shows one row per scanned package with its icon, app name, an uninstall button and an ignore
 * button. The list is static and public, so DialogScanResult and the click handlers work on the
 * same data. Ignoring a package records it in AllowAppDB, drops the row and refreshes through
 * DialogScanResult.adapter.
 */
package com.obmetix.haruki03.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmetix.haruki03.R;
import com.obmetix.haruki03.databases.AllowAppDB;
import com.obmetix.haruki03.dialogs.DialogScanResult;
import com.obmetix.sdk.controllers.AnimationController;
import com.obmetix.sdk.utils.AppUtils;

import java.util.List;

public class ScanResultAdapter extends BaseAdapter {

	static Context mContext;
	/**
	 * Static: a new adapter replaces the list seen by every instance and by any outside code
	 * reading this field.
	 */
	public static List<ScanResultItem> dataScanResult;

	public ScanResultAdapter(Context context, List<ScanResultItem> _dataScanResult) {
		super();

		mContext = context;
		dataScanResult = _dataScanResult;
	}

	@Override
	public int getCount() {
		return dataScanResult.size();
	}

	@Override
	public Object getItem(int position) {
		return dataScanResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		View view;
		ViewHolder viewHolder;
		if (convertView != null) {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.row_scan_result, null);
			viewHolder = new ViewHolder();
			viewHolder.appIcon = (ImageView) view.findViewById(R.id.appIcon);
			viewHolder.appName = (TextView) view.findViewById(R.id.tvAppName);
			viewHolder.btnIgnore = (ImageView) view.findViewById(R.id.btnIgnore);
			viewHolder.btnUnistall = (ImageView) view.findViewById(R.id.btnDelete);

			view.setTag(viewHolder);
		}

		final ScanResultItem sItem = dataScanResult.get(position);
		// The package name drives every part of the row: the icon, the label, the uninstall Uri
		// and the AllowAppDB entry.
		final String packageName = sItem.getStrPackPer();

		Bitmap bit = getIcon(packageName);

		String appName = AppUtils.getAppNameViaPack(mContext, packageName);

		// load icon app & app name
		viewHolder.appName.setText(appName);
		viewHolder.appIcon.setImageBitmap(bit);

		// uninstall app when click button btnUnistall
		viewHolder.btnUnistall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationController.vAnimationClick(v);
				// A "package:" Uri names the app for the system uninstall screen; the list itself
				// is not changed here.
				Uri packageUri = Uri.parse("package:" + packageName);
				Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
				mContext.startActivity(uninstallIntent);
			}
		});

		viewHolder.btnIgnore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationController.vAnimationClick(v);
				// Stored before the row is removed, so the package stays recorded even though the
				// row disappears from this list.
				AllowAppDB allowAppDB = new AllowAppDB(mContext);
				allowAppDB.vInsert(packageName);
				allowAppDB.close();
				// Uses the position captured when the row was bound, then refreshes through
				// DialogScanResult's static adapter.
				dataScanResult.remove(position);
				DialogScanResult.adapter.notifyDataSetChanged();
				Toast.makeText(mContext, mContext.getString(R.string.toastAllowAppDone), Toast.LENGTH_SHORT).show();
			}
		});

		return view;
	}

	/**
	 * load app icon via package name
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
