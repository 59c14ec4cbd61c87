/*
 * Shows the home screen: a four-tile grid that opens the scan, call-blocker, SMS-blocker and
 * kill-process dialogs, plus two top-bar buttons and a banner ad. On create and on the left button
 * it fetches a permission list from the server on a worker thread. It then parses the list on the
 * UI thread and stores the rows in VirusArrayDB, gated by a stored database version string. The
 * scan tile stays blocked until that version has been saved once. The privacy-policy dialog opens
 * on create until CBSettings reports agreement.
 */
package com.obmetix.haruki03;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obmetix.haruki03.adapters.MainAdapter;
import com.obmetix.haruki03.adapters.MainItem;
import com.obmetix.haruki03.connector.API;
import com.obmetix.haruki03.connector.KEY;
import com.obmetix.haruki03.databases.VirusArrayDB;
import com.obmetix.haruki03.dialogs.DialogCallBlocker;
import com.obmetix.haruki03.dialogs.DialogKillProcess;
import com.obmetix.haruki03.dialogs.DialogPrivacyPolicy;
import com.obmetix.haruki03.dialogs.DialogScanVirus;
import com.obmetix.haruki03.dialogs.DialogSmsBlocker;
import com.obmetix.haruki03.settings.CBSettings;
import com.obmetix.haruki03.utils.Utils;
import com.obmetix.sdk.HarukiSDK;
import com.obmetix.sdk.controllers.AnimationController;
import com.obmetix.sdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept as a field so the anonymous listeners and runnables below can reach the activity, since
	 * `this` inside them is the inner object.
	 */
	private Activity mActivity = this;
	/**
	 * Assigned in vInitUI and read in vInitListener, so onCreate must call vInitUI first or the
	 * listener setup hits a null grid.
	 */
	private GridView gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vInitUI();
		vInitListener();
		// loading data from server
		try {
			// prepareConnect only starts a thread, so this catch sees failures to start it, not
			// failures of the fetch itself.
			prepareConnect();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!CBSettings.isAgreePrivacyPolicy(mActivity)) {
			new DialogPrivacyPolicy(mActivity);
		}

	}

	/**
	 * The network call runs off the main thread, and the JSON parsing and database writes are
	 * posted back to the UI thread; a JSONException there is logged and ends the update.
	 */
	private void prepareConnect() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// A null result takes the final else branch and leaves the database and stored
				// version unchanged.
				final JSONObject jsonObject = API.getPermission(mActivity);

				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (jsonObject != null) {
								// Read before any row is written, so a missing "permissons" array
								// throws here with nothing inserted.
								JSONArray jsonArray = jsonObject.getJSONArray("permissons");
								// An empty stored version marks the first load: rows are inserted
								// without clearing the table first.
								if (Utils.getdbVersion(mActivity).equals("")) {
									for (int i = 0; i < jsonArray.length(); i++) {

										JSONObject json = jsonArray.getJSONObject(i);
										String permissionName = json.getString(KEY.permissonName);
										String permissionInfoEN = json.getString(KEY.permissonInfoEN);
										String permissionInfoVN = json.getString(KEY.permissonInfoVN);
										VirusArrayDB virusArrayDB = new VirusArrayDB(mActivity);
										virusArrayDB.vInsert(permissionName, permissionInfoEN, permissionInfoVN);
										virusArrayDB.close();

									}
									// Saved only after every row is inserted; if a row lacks a
									// key, the JSONException skips this save and the next run
									// still sees an empty version.
									Utils.savingdbVersion(mActivity, jsonObject.getString(KEY.dbVersion));
									return;
								} else {

									// Versions are compared as integers: stored "3" and server "5"
									// gives 3 < 5, so the table is cleared and refilled; an equal
									// or lower server version changes nothing.
									if (Integer.parseInt(Utils.getdbVersion(mActivity)) < Integer.parseInt(jsonObject
											.getString(KEY.dbVersion))) {
										VirusArrayDB virusArrayDB = new VirusArrayDB(mActivity);
										// Clearing before reinserting keeps rows from the older
										// version from staying next to the new ones.
										virusArrayDB.vDelete();
										virusArrayDB.close();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject json = jsonArray.getJSONObject(i);
											String permissionName = json.getString(KEY.permissonName);
											String permissionInfoEN = json.getString(KEY.permissonInfoEN);
											String permissionInfoVN = json.getString(KEY.permissonInfoVN);
											VirusArrayDB virusArrayDB1 = new VirusArrayDB(mActivity);
											virusArrayDB1.vInsert(permissionName, permissionInfoEN, permissionInfoVN);
											virusArrayDB1.close();
										}
										// update verion database
										Utils.savingdbVersion(mActivity, jsonObject.getString(KEY.dbVersion));
										return;
									} else {
										return;
									}
								}
							} else {
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();

	}

	/**
	 * Tiles are added in a fixed order, and that order becomes the grid position that
	 * vInitListener switches on.
	 */
	private void vInitUI() {
		setContentView(R.layout.activity_main);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tvLeft = (TextView) findViewById(R.id.tvLeft);
		TextView tvRight = (TextView) findViewById(R.id.tvRight);

		tvTitle.setText(mActivity.getString(R.string.appName));
		tvLeft.setText(mActivity.getString(R.string.btnLeft));
		tvRight.setText(mActivity.getString(R.string.btnRight));

		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);

		gv = (GridView) findViewById(R.id.gv);

		MainAdapter adapter = new MainAdapter(mActivity);
		adapter.add(new MainItem(R.drawable.ic_big_antivirus_blueb, getString(R.string.textviewScanvirus)));
		adapter.add(new MainItem(R.drawable.ic_big_call_block_blueb, getString(R.string.textviewCallBlocker)));
		adapter.add(new MainItem(R.drawable.ic_big_sms_blueb, getString(R.string.textviewSMSBlocker)));
		adapter.add(new MainItem(R.drawable.ic_big_process_blueb, getString(R.string.textviewKillProcess)));

		adapter.notifyDataSetChanged();

		gv.setAdapter(adapter);
	}

	private void vInitListener() {
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 3 follow the add order in vInitUI; reordering tiles there means
				// changing these cases too.
				switch (position) {
				case 0:
					// Scanning needs a stored database version, meaning at least one fetch has
					// completed its inserts.
					if (Utils.getdbVersion(mActivity).equals("")) {
						Toast.makeText(mActivity, mActivity.getString(R.string.toastPressUpdate), Toast.LENGTH_LONG).show();
					} else {
						new DialogScanVirus(mActivity);
					}
					break;
				case 1:
					new DialogCallBlocker(mActivity);
					break;
				case 2:
					new DialogSmsBlocker(mActivity);
					break;
				case 3:
					new DialogKillProcess(mActivity);
					break;
				default:
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		AnimationController.vAnimationClick(v);
		switch (v.getId()) {
		case R.id.tvLeft:
			// Either a general internet connection or Wi-Fi lets the refresh start.
			if (NetworkUtils.isInternetConnected(mActivity) || NetworkUtils.isWifiConnected(mActivity)) {
				prepareConnect();
				Toast.makeText(mActivity, mActivity.getString(R.string.toastUpdateComplete), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mActivity, mActivity.getString(R.string.toastNetworkProblem), Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.tvRight:
			HarukiSDK.vMoreApp(mActivity);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded for every request code and result, without checking which one returned.
		DialogKillProcess.onActivityResult();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/******* adword ***********/

	private AdView adView;

	/**
	 * Creates a new listener and ad request each time it is called; the banner is set to VISIBLE
	 * only once an ad has loaded.
	 */
	private void vInitAdmob() {

		adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
		AdRequest req = new AdRequest.Builder().build();
		adView.loadAd(req);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// adView stays null until the first onResume has run vInitAdmob, hence the guard.
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to the screen issues a fresh ad request before
		// resuming the view.
		vInitAdmob();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

}
