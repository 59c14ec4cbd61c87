/*
 * Scans the installed applications for permissions named in VirusArrayDB and passes the flagged
 * packages to DialogScanResult. The constructor shows the dialog and starts prepareConnect, which
 * fetches the permission list through API.getPermission on a background thread and refreshes
 * VirusArrayDB on the UI thread. The constructor then reads the table's permission names into
 * listappwarning. After 500 ms it runs prepareListData on a worker thread, which updates the wave
 * progress and gallery through runOnUiThread and fills the static lists read by DialogScanResult.
 * When the scan ends, the result dialog opens if anything was flagged.
 */
package com.obmetix.haruki03.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obmetix.haruki03.R;
import com.obmetix.haruki03.adapters.GalleryAdapter;
import com.obmetix.haruki03.adapters.GalleryItem;
import com.obmetix.haruki03.connector.API;
import com.obmetix.haruki03.connector.KEY;
import com.obmetix.haruki03.databases.VirusArrayDB;
import com.obmetix.haruki03.libs.waterwaveprogress.WaterWaveProgress;
import com.obmetix.haruki03.utils.Utils;
import com.obmetix.sdk.controllers.AnimationController;
import com.obmetix.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogScanVirus implements View.OnClickListener {
	private Activity mActivity;
	private Dialog mDialog;
	private HashMap<String, List<String>> listDataChild  ;
	/**
	 * This list is static and is replaced on each scan; the progress runnables read its size on
	 * the UI thread.
	 */
	public static List<ApplicationInfo> packages;

	private Gallery gallery;

	/**
	 * These two lists are static and are read by DialogScanResult. listpackagewarning holds
	 * package names; listpackwithPer holds "NAME|package" entries.
	 */
	public static ArrayList<String> listpackagewarning;
	public static ArrayList<String> listpackwithPer;
	private WaterWaveProgress waveProgress;
	static GalleryAdapter galleryAdapter;
	private static ArrayList<GalleryItem> galleryItem;
	private ArrayList<String> listappwarning;
	private TextView tvResult;


	private ArrayList<String> listDataHeader;
	private ArrayList<String> listDataPackage;

	public DialogScanVirus(Activity activity) {
		mActivity = activity;
		if (AndroidUtils.getOSVersion() > Build.VERSION_CODES.HONEYCOMB_MR1)
			mDialog = new Dialog(activity,
					android.R.style.Theme_Holo_Light_NoActionBar);
		else
			mDialog = new Dialog(activity,
					android.R.style.Theme_Translucent_NoTitleBar);

		mDialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;
		mDialog.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.setContentView(R.layout.dialog_scan_virus);
		mDialog.show();
		vInit();
		
		// The constructor does not wait for prepareConnect, so listappwarning below reflects
		// whatever the table held at that moment.
		prepareConnect();

		// galleryItem must exist before the scan thread starts, because prepareListData posts
		// additions to it.
		galleryItem = new ArrayList<GalleryItem>();
		galleryAdapter = new GalleryAdapter(mActivity, galleryItem);
		gallery.setAdapter(galleryAdapter);

		gallery.setAnimationDuration(1500);

		VirusArrayDB virusArrayDB = new VirusArrayDB(mActivity);
		Cursor cursor = virusArrayDB.vGet();
		Log.e("CURSOR DB", cursor.getCount() + "");
		int rowsRead = 0;
		listappwarning = new ArrayList<String>();
		if (cursor.getCount() > 0) {
			for (rowsRead = 0, cursor.moveToFirst(); !cursor.isAfterLast()
					&& rowsRead < cursor.getCount(); cursor.moveToNext()) {
				rowsRead++;

				// Column 1 holds the permission name that prepareConnect inserted first. The scan
				// compares these names with the part of each requested permission from its first
				// capital letter onward.
				listappwarning.add(cursor.getString(1));

			}
		}
		cursor.close();
		virusArrayDB.close();

		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			public void run() {

				waveProgress.setVisibility(View.VISIBLE);

				tvResult.setVisibility(View.VISIBLE);
				tvResult.setText(mActivity
						.getString(R.string.textviewDoingScan));
				// prepareListData queries PackageManager for every package, so it runs off the UI
				// thread and posts its view changes back.
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						prepareListData();

						mActivity.runOnUiThread(new Runnable() {
							public void run() {

								
                                 gallery.setVisibility(View.GONE);
								// The result dialog opens only when at least one package was
								// flagged and this dialog was not closed during the scan.
								// Otherwise this dialog stays as it is, with the gallery hidden.
								if (listpackagewarning.size() != 0 && mDialog.isShowing()) {
									// The scan dialog is dismissed before DialogScanResult is
									// created, and that constructor reads the static lists filled
									// by the scan.
									mDialog.dismiss();

									new DialogScanResult(mActivity);
								}

							}
						});
					}
				});
				thread.start();

			}
		}, 500);
		final AdView adView = (AdView) mDialog.findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				adView.setVisibility(View.VISIBLE);
			}
		});
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		adView.loadAd(adRequest);

	}

	private void vInit() {

		TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvTitle);
		tvTitle.setText(mActivity.getString(R.string.appName));

		TextView tvLeft = (TextView) mDialog.findViewById(R.id.tvLeft);
		tvLeft.setText(mActivity.getString(R.string.buttonBack));
		tvLeft.setOnClickListener(this);

		waveProgress = (WaterWaveProgress) mDialog
				.findViewById(R.id.waterwaveprogress);

		// The wave stays hidden at 0 percent until the delayed runnable starts the scan.
		waveProgress.setVisibility(View.INVISIBLE);

		waveProgress.setShowProgress(true);

		waveProgress.animateWave();
		waveProgress.setProgress(0);

		tvResult = (TextView) mDialog.findViewById(R.id.tvResult);

		gallery = (Gallery) mDialog.findViewById(R.id.gallery);

	}

	/* Click listener */
	@Override
	public void onClick(View v) {
		AnimationController.vAnimationClick(v);
		switch (v.getId()) {
		case R.id.tvLeft:
			mDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * The network call runs on its own thread, while the JSON parsing and database writes are
	 * posted to the UI thread.
	 */
	private void prepareConnect() {
		Thread t =new Thread( new Runnable(){
			@Override
			public void run(){
   
       final JSONObject jRoot=API.getPermission(mActivity);
       mActivity.runOnUiThread (new Runnable(){
      	 
    	   public void run(){
		try {
			if (jRoot != null) {

				JSONArray arrayPermission;
				arrayPermission = jRoot.getJSONArray("permissons");

				// An empty stored version means no table has been saved yet, so every row is
				// inserted. Otherwise the versions are compared as integers: local "3" with online
				// "5" replaces all rows, and online "3" changes nothing.
				if ((Utils.getdbVersion(mActivity)).equals("")) {

					for (int i = 0; i < arrayPermission.length(); i++) {
						JSONObject object = arrayPermission.getJSONObject(i);
						String strpermission = object
								.getString(KEY.permissonName);
						String strpermissionInfoEN = object
								.getString(KEY.permissonInfoEN);

						String strpermissionInfoVN = object
								.getString(KEY.permissonInfoVN);
						VirusArrayDB virusArrayDB = new VirusArrayDB(mActivity);
						virusArrayDB.vInsert(strpermission, strpermissionInfoEN,
								strpermissionInfoVN);
						virusArrayDB.close();
						Log.e("Run on  DB ver null", "YES");
					}

					// The version is saved only after every row is inserted. If a JSONException
					// stops the loop, this empty-version branch runs again on the next call.
					Utils.savingdbVersion(mActivity, jRoot.getString(KEY.dbVersion));
				} else {

					int localVerInt = Integer.parseInt(Utils.getdbVersion(mActivity));
					int onlineVerInt = Integer.parseInt(jRoot
							.getString(KEY.dbVersion));

					if (localVerInt < onlineVerInt) {
						VirusArrayDB virusArrayDB = new VirusArrayDB(mActivity);

						// All rows are deleted before the new list is inserted, so the table holds
						// only the latest set.
						virusArrayDB.vDelete();
						virusArrayDB.close();
						for (int j = 0; j < arrayPermission.length(); j++) {
							JSONObject object = arrayPermission.getJSONObject(j);
							String strpermission = object
									.getString(KEY.permissonName);
							String strpermissionInfoEN = object
									.getString(KEY.permissonInfoEN);

							String strpermissionInfoVN = object
									.getString(KEY.permissonInfoVN);
							VirusArrayDB virusArrayDB1 = new VirusArrayDB(mActivity);
							virusArrayDB1.vInsert(strpermission, strpermissionInfoEN,
									strpermissionInfoVN);
							virusArrayDB1.close();

						}

						Utils.savingdbVersion(mActivity, jRoot.getString(KEY.dbVersion));
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
    	   }
       });
		} });
	 t.start();


	}

	private void prepareListData() {
		listDataPackage = new ArrayList<String>();
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();

		// Both static lists are recreated on each call, so results never carry over from an
		// earlier scan.
		listpackagewarning = new ArrayList<String>();
		listpackwithPer = new ArrayList<String>();


		List<String> listpermission;

		List<String> listNameApp = new ArrayList<String>();
		PackageManager pm = mActivity.getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		int j = 0;
		for (ApplicationInfo packageInfo : packages) {
			// Closing this dialog ends the scan.
			if (!mDialog.isShowing())
				return;

			// Only non-system apps other than this one appear in the gallery. The gallery reads
			// galleryItem on the UI thread, so the item is added there.
			if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					&& !packageInfo.packageName
							.equals("com.obmetix.haruki03"))

			{
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						galleryItem.add(new GalleryItem(packageInfo.packageName));
					}
				});

			}
			listDataPackage.add(packageInfo.packageName);

			listNameApp.add((String) pm.getApplicationLabel(packageInfo));
			// listNameApp, listDataHeader and j advance together, so listDataHeader.get(j) is the
			// label of the current package.
			listDataHeader.add(listNameApp.get(j));

			listpermission = new ArrayList<String>();

			mActivity.runOnUiThread(new Runnable() {
				public void run() {

					double a, b;

					// The percentage is the number of packages visited over all packages. For
					// example, 50 of 200 gives 25.
					a = packages.size();
					b = 100 * (listDataPackage.size()) / a;

					waveProgress.setProgress((int) b);

					// The gallery addition for this package was posted earlier in the same
					// iteration, so the UI thread runs it before this selection and refresh.
					gallery.setSelection(galleryItem.size() - 3);

					galleryAdapter.notifyDataSetChanged();

				}
			});

			PackageInfo pInfo;
			try {
				pInfo = pm.getPackageInfo(
						packageInfo.packageName,
						PackageManager.GET_PERMISSIONS);
				String[] requestedPermissions = pInfo.requestedPermissions;

				listpermission.clear();

				if (requestedPermissions == null) {
					String Permission = mActivity.getString(R.string.textviewNoPermisson);
					listpermission.add(Permission);

				} else {

					for (int i = 0; i < requestedPermissions.length; i++) {

						// The part before the first capital letter is dropped:
						// "android.permission.SEND_SMS" becomes "SEND_SMS". A name with no capital
						// letter is kept whole.
						Pattern p = Pattern.compile("[A-Z]");
						String entree = requestedPermissions[i];
						Matcher m = p.matcher(entree);
						int position = 0;
						if (m.find())
							position = m.start();
						String name = entree.substring(position,
								entree.length());

						PermissionInfo PI;
						// A permission that no package defines throws NameNotFoundException here.
						// It skips only this lookup; the permission is still matched below.
						try {
							PI = pm.getPermissionInfo(
									requestedPermissions[i],
									PackageManager.GET_META_DATA);
							if (PI.loadDescription(pm) == null) {

								String stringnull = mActivity.getString(R.string.textviewNoDescription);

							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						String Permission = name + "|"
								+ packageInfo.packageName;

						listpermission.add(Permission);
						// Permissions of system apps are recorded in listpermission but are never
						// flagged.
						if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
							for (int k = 0; k < (listappwarning.size()); k++) {
								// A package is added to listpackagewarning only once. Its entry in
								// listpackwithPer is added once for every matching table row.
								if (name.equals(listappwarning.get(k))
										&& !(listpackagewarning
												.contains(packageInfo.packageName))
										&& !packageInfo.packageName
												.equals("com.obmetix.haruki03"))

								{
									listpackagewarning
											.add(packageInfo.packageName);
								}

								if (name.equals(listappwarning.get(k))
										&& !packageInfo.packageName
												.equals("com.obmetix.haruki03")) {

									listpackwithPer.add(Permission);

								}

							}
						}

					}

				}

				// listDataChild is keyed by app label, so two apps with the same label keep only
				// the later list.
				listDataChild.put(listDataHeader.get(j), listpermission);

			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
				// If the package lookup fails, the label is still mapped to the new, empty
				// permission list.
				listDataChild.put(listDataHeader.get(j), listpermission);
			}

			// An early return when the dialog closes leaves the lists holding only the packages
			// visited so far.
			j++;
		}

	}

}
