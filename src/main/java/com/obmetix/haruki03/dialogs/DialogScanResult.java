/*
 * Shows the outcome of a scan made by DialogScanVirus, whose static lists listpackagewarning and
 * listpackwithPer must already be filled. vInit loads the allowed package names from AllowAppDB
 * and the permission description rows from VirusArrayDB. It then drops allowed packages from both
 * scan lists and shows the flagged packages in a ListView. Tapping a row gathers that package's
 * flagged permissions into a one-button dialog, with six known permission names replaced by stored
 * descriptions. If no package is left after filtering, a toast is shown and the dialog closes.
 */
package com.obmetix.haruki03.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obmetix.haruki03.R;
import com.obmetix.haruki03.adapters.ScanResultAdapter;
import com.obmetix.haruki03.adapters.ScanResultItem;
import com.obmetix.haruki03.databases.AllowAppDB;
import com.obmetix.haruki03.databases.VirusArrayDB;
import com.obmetix.sdk.controllers.AnimationController;
import com.obmetix.sdk.controllers.DialogController;
import com.obmetix.sdk.utils.AndroidUtils;
import com.obmetix.sdk.utils.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class DialogScanResult implements View.OnClickListener {
	private Activity mActivity;
	/**
	 * mDialog, listResult and adapter are static, so each new instance replaces the values left by
	 * the previous one.
	 */
	public static Dialog mDialog;
	private ListView lvResultScan;
	public static ArrayList<ScanResultItem> listResult ;
	public static ScanResultAdapter adapter;

	private ArrayList<String> arrAppAllow;
	private ArrayList<String> listPerPac;
	private ArrayList<String> listPerDesEN;
	private ArrayList<String> listPerDesVN;

	public DialogScanResult(Activity activity) {
		mActivity = activity;
		// The Holo theme is used above API 12 (HONEYCOMB_MR1); older versions get the translucent
		// theme.
		if (AndroidUtils.getOSVersion() > Build.VERSION_CODES.HONEYCOMB_MR1)
			mDialog = new Dialog(activity,
					android.R.style.Theme_Holo_Light_NoActionBar);
		else
			mDialog = new Dialog(activity,
					android.R.style.Theme_Translucent_NoTitleBar);

		mDialog.getWindow().getAttributes().windowAnimations =android.R.style.Animation_Translucent;
		mDialog.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.setContentView(R.layout.dialog_scan_result);
		// The dialog is shown before vInit runs, so vInit can dismiss it at once when nothing is
		// flagged.
		mDialog.show();
		vInit();

		final AdView adView = (AdView) mDialog.findViewById(R.id.adView);
		// The ad view becomes visible only after an ad has loaded; until then it keeps its layout
		// visibility.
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
		lvResultScan = (ListView) mDialog.findViewById(R.id.lvResultScan);
		TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvTitle);
		tvTitle.setText(mActivity.getString(R.string.textviewScanResult));

		TextView tvLeft = (TextView) mDialog.findViewById(R.id.tvLeft);
		tvLeft.setText(mActivity.getString(R.string.buttonBack));
		tvLeft.setOnClickListener(this);

		// //GET LANGUAGE
		String localeLanguage = Locale.getDefault().getDisplayLanguage();
		// //LIST PACKAGE ALLOWED
		arrAppAllow = new ArrayList<String>();

		int rowsRead = 0;
		AllowAppDB allowAppDB = new AllowAppDB(mActivity);

		Cursor res = allowAppDB.vGet();

		if (res.getCount() > 0) {
			// Column 1 of each AllowAppDB row is a package name; rowsRead also stops the loop once
			// getCount rows have been read.
			for (rowsRead = 0, res.moveToFirst(); !res.isAfterLast()
					&& rowsRead < res.getCount(); res.moveToNext()) {
				rowsRead++;
				arrAppAllow.add(res.getString(1));
			}
		}
		res.close();
		allowAppDB.close();

		// // RESULT SCAN
		VirusArrayDB virusArrayDB = new VirusArrayDB(mActivity);

		Cursor resp = virusArrayDB.vGet();

		if (resp.getCount() > 0) {
			// Both description lists are created only when the table has rows. Their indexes
			// follow the table's row order, which the click handler depends on.
			listPerDesEN = new ArrayList<String>();
			listPerDesVN = new ArrayList<String>();
			for (rowsRead = 0, resp.moveToFirst(); !resp.isAfterLast()
					&& rowsRead < resp.getCount(); resp.moveToNext()) {
				rowsRead++;
				// Each entry is "column 1: column 2", meaning the permission name followed by its
				// English text. listPerDesVN uses column 3 instead.
				listPerDesEN.add(resp.getString(1) + ": "
						+ resp.getString(2));
				listPerDesVN.add(resp.getString(1) + ": "
						+ resp.getString(3));
			}
		}
		resp.close();
		virusArrayDB.close();

		// //ADAPTER
		listResult = new ArrayList<ScanResultItem>();
		listPerPac = new ArrayList<String>();


		// With an empty allow list both scan lists are copied unchanged. For example, flagged [a,
		// b] with allowed [b] gives listResult [a].
		if (!(arrAppAllow.isEmpty())) {
			for (int i = 0; i < (DialogScanVirus.listpackagewarning.size()); i++) {
				if (!arrAppAllow
						.contains(DialogScanVirus.listpackagewarning.get(i)))

				{

					listResult.add(new ScanResultItem(
							DialogScanVirus.listpackagewarning.get(i)));
				}
			}

			for (int k = 0; k < (DialogScanVirus.listpackwithPer.size()); k++) {
				
				// Entries have the form "NAME|package", so r[1] is the package the permission
				// belongs to.
				String [] r=DialogScanVirus.listpackwithPer.get(k).split("\\|");

				if (!(arrAppAllow.contains(r[1]))) {

					listPerPac.add(DialogScanVirus.listpackwithPer.get(k));

				}
			}

		} else {

			for (int i = 0; i < (DialogScanVirus.listpackagewarning.size()); i++) {

				listResult.add(new ScanResultItem(
						DialogScanVirus.listpackagewarning.get(i)));
			}

			for (int k = 0; k < (DialogScanVirus.listpackwithPer.size()); k++) {

				listPerPac.add(DialogScanVirus.listpackwithPer.get(k));

			}

		}

		// An empty listResult means every flagged package was allowed, or none was flagged.
		if (listResult.size() == 0) {
			Toast.makeText(mActivity,
					mActivity.getString(R.string.toastPhoneSafe),
					Toast.LENGTH_LONG).show();
			mDialog.dismiss();

		} else {
			adapter = new ScanResultAdapter(mActivity, listResult);
			lvResultScan.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		}

		lvResultScan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The text starts with a space, and each matching permission adds a newline plus
				// its text. For example, a package flagged for SEND_SMS and CALL_PHONE gives " \n"
				// + description 0 + "\n" + description 1.
				String contentnew = " ";
				String[] lconNew;
				for (int g = 0; g < listPerPac.size(); g++) {
					lconNew = listPerPac.get(g).split("\\|");
					if (listResult.get(position).getStrPackPer()
							.equals(lconNew[1])) {

						// Six names map to fixed row indexes 0 to 5 of the description lists, and
						// country "VN" picks the column 3 list. Any other name is shown as the raw
						// permission name.
						if (lconNew[0].equals("SEND_SMS")) {
							if (Locale.getDefault().getCountry().toString()
									.equals("VN")) {

								lconNew[0] = listPerDesVN.get(0);

							} else {

								lconNew[0] = listPerDesEN.get(0);
							}
						} else if (lconNew[0].equals("CALL_PHONE")) {
							if (Locale.getDefault().getCountry().toString()
									.equals("VN")) {

								lconNew[0] = listPerDesVN.get(1);

							} else {

								lconNew[0] = listPerDesEN.get(1);
							}

						} else if (lconNew[0].equals("ACCESS_COARSE_LOCATION")) {
							if (Locale.getDefault().getCountry().toString()
									.equals("VN")) {

								lconNew[0] = listPerDesVN.get(2);

							} else {

								lconNew[0] = listPerDesEN.get(2);
							}

						} else if (lconNew[0].equals("ACCESS_FINE_LOCATION")) {
							if (Locale.getDefault().getCountry().toString()
									.equals("VN")) {

								lconNew[0] = listPerDesVN.get(3);

							} else {

								lconNew[0] = listPerDesEN.get(3);
							}

						} else if (lconNew[0].equals("GET_ACCOUNTS")) {
							if (Locale.getDefault().getCountry().toString()
									.equals("VN")) {

								lconNew[0] = listPerDesVN.get(4);

							} else {

								lconNew[0] = listPerDesEN.get(4);
							}

						} else if (lconNew[0].equals("READ_CONTACTS")) {
							if (Locale.getDefault().getCountry().toString()
									.equals("VN")) {

								lconNew[0] = listPerDesVN.get(5);

							} else {

								lconNew[0] = listPerDesEN.get(5);
							}

						}

						contentnew = contentnew + "\n" + lconNew[0];
					}

				}

				// The dialog title is the app name looked up from the tapped row's package.
				DialogController.vDialog1Button(mActivity, AppUtils
						.getAppNameViaPack(mActivity, listResult.get(position)
								.getStrPackPer()), contentnew);

			}
		});
	}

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

}
