/*
 * Shows a full-screen dialog that lists running processes in a user group and a system group, lets
 * the user tick entries, and kills the ticked ones with killBackgroundProcesses. The constructor
 * shows the dialog and calls vInit, which wires the views and starts fillData. fillData loads the
 * processes on a worker thread, then on the UI thread builds the adapter and fills the header
 * figures. The adapter, the scroll listener and the click listener all share one position scheme:
 * 0 is the user header, 1 to U are user rows, U+1 is the system header, and later positions are
 * system rows. The select, inverse and clean actions change the shared ProcessInfo entries and
 * then refresh the adapter.
 */
package com.obmetix.haruki03.dialogs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obmetix.haruki03.R;
import com.obmetix.haruki03.adapters.rows.ProcessInfo;
import com.obmetix.haruki03.utils.ProcessInfoProvider;
import com.obmetix.haruki03.utils.SystemInfoUtils;
import com.obmetix.sdk.controllers.AnimationController;
import com.obmetix.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns one Dialog, which is shown straight from the constructor, and it handles
 * clicks for the header buttons and the two selection buttons.
 */
public class DialogKillProcess implements View.OnClickListener  {
	private Activity  mActivity;
	private Dialog    mDialog;

	private TextView  tvProcess;
	private TextView  tvMemory;
	private TextView  tvStatus;

	private ListView  lvApps;
	/**
	 * userProcess and systemProcess hold the same ProcessInfo objects as processInfos, split by
	 * isUserProcess, so a checked flag set through any of the three lists is seen by all of them.
	 */
	private List<ProcessInfo>   processInfos;
	private List<ProcessInfo>   systemProcess;
	private List<ProcessInfo>   userProcess;
	private LinearLayout llLoading;
	/**
	 * processCount and availableMem are read once in setTitle, then adjusted locally by vClean
	 * rather than queried again.
	 */
	private int       processCount;
	private long      availableMem;

	private static ProcessAdapter adapter;

	public DialogKillProcess(Activity mActivity) {
		super();
		this.mActivity = mActivity;

		// Uses the Holo light theme above API level 12 (HONEYCOMB_MR1) and the translucent
		// no-title theme on older versions.
		if (AndroidUtils.getOSVersion() > Build.VERSION_CODES.HONEYCOMB_MR1) {
			mDialog = new Dialog(mActivity, android.R.style.Theme_Holo_Light_NoActionBar);
		} else {
			mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
		}

		mDialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.setContentView(R.layout.dialog_kill_process);
		// The static adapter is let go when the list closes, so it keeps neither it nor the
		// activity alive.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				adapter = null;
			}
		});
		// The dialog appears before any data exists, and vInit starts the background load, so the
		// loading view shows until the worker finishes.
		mDialog.show();
		vInit();

		// The banner is set visible only after an ad loads; if loading fails, it keeps the
		// visibility the layout gives it.
		AdView adView = (AdView) mDialog.findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
		adView.loadAd(new AdRequest.Builder().build());
	}

	private void vInit() {
		TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvTitle);
		tvTitle.setText(mActivity.getString(R.string.textviewKillProcess));

		TextView tvLeft = (TextView) mDialog.findViewById(R.id.tvLeft);
		tvLeft.setText(mActivity.getString(R.string.buttonBack));
		tvLeft.setOnClickListener(this);

		TextView tvRight = (TextView) mDialog.findViewById(R.id.tvRight);
		tvRight.setText(mActivity.getString(R.string.textviewClean));
		// The clean button stays hidden until the runnable posted by fillData shows it, so vClean
		// cannot run before the lists and the adapter exist.
		tvRight.setVisibility(View.GONE);
		tvRight.setOnClickListener(this);

		tvProcess     = (TextView) mDialog.findViewById(R.id.tvProcess);
		tvMemory      = (TextView) mDialog.findViewById(R.id.tvMemory);
		tvStatus      = (TextView) mDialog.findViewById(R.id.tvStatus);
		llLoading     = (LinearLayout) mDialog.findViewById(R.id.llLoading);
		lvApps        = (ListView) mDialog.findViewById(R.id.lvApps);
		fillData();

		// setOnScrollListener
		lvApps.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Scroll callbacks can arrive before the worker thread has built both lists, so
				// the label is left alone until then.
				if (userProcess == null || systemProcess == null)
					return;
				// With 3 user processes the system header sits at position 4, so any first visible
				// position from 4 up shows the system label and count.
				if (firstVisibleItem > userProcess.size()) {
					tvStatus.setText(mActivity.getString(R.string.textviewSystemProcess) + " [" + systemProcess.size() + "]");
				} else {
					tvStatus.setText(mActivity.getString(R.string.textviewUserProcess) + " [" + userProcess.size() + "]");
				}
			}
		});

		// setOnItemClickListener
		lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows carry no process and cannot be ticked.
				if (position == 0 || position == userProcess.size() + 1)
					return;
				ProcessInfo procInfo;
				if (position <= userProcess.size()) {
					procInfo = userProcess.get(position - 1);
				} else {
					// System rows begin two past the last user row; with U = 3, position 5 maps to
					// systemProcess index 5 - 1 - 3 - 1 = 0.
					procInfo = systemProcess.get(position - 1 - userProcess.size() - 1);
				}
				// The app's own package can never be ticked, which matches the checkbox that
				// getView hides for it.
				if (mActivity.getPackageName().equals(procInfo.getPackageName()))
					return;
				// Sets both the model flag and the visible checkbox directly, so no adapter
				// refresh is needed for one row.
				ViewHolder holder = (ViewHolder) view.getTag();

				// select or unselect
				if (procInfo.isChecked()) {
					procInfo.setChecked(false);
					holder.cbAppChecked.setChecked(false);
				} else {
					procInfo.setChecked(true);
					holder.cbAppChecked.setChecked(true);
				}
			}
		});

		// setOnClickListener
		mDialog.findViewById(R.id.btSelectAll).setOnClickListener(this);
		mDialog.findViewById(R.id.btSelectInverse).setOnClickListener(this);
	}

	private void setTitle() {
		// Stores the count and available memory in fields so vClean can adjust them after a kill
		// without querying again.
		processCount = SystemInfoUtils.getRunningProcessCount(mActivity);
		availableMem = SystemInfoUtils.getAvailableMemory(mActivity);
		this.tvProcess.setText(mActivity.getString(R.string.textviewRunningProcess) + " [" + processCount + "]");
		this.tvMemory.setText(mActivity.getString(R.string.textviewMemoryAvailable) + " [" + Formatter.formatFileSize(mActivity, availableMem)
				+ "/" + Formatter.formatFileSize(mActivity, SystemInfoUtils.getTotalMemory(mActivity)) + "]");
	}

	private void fillData() {
		this.llLoading.setVisibility(View.VISIBLE);
		// The process query runs off the UI thread; the three list fields are complete before the
		// runnable is posted, and the adapter that reads them is only created inside it.
		new Thread(){
			@Override
			public void run() {
				processInfos = ProcessInfoProvider.getProcessInfo(mActivity);
				userProcess = new ArrayList<ProcessInfo>();
				systemProcess = new ArrayList<ProcessInfo>();
				for (ProcessInfo item : processInfos) {
					if (item.isUserProcess()) {
						userProcess.add(item);
					} else {
						systemProcess.add(item);
					}
				}

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						llLoading.setVisibility(View.INVISIBLE);
						mDialog.findViewById(R.id.llActions).setVisibility(View.VISIBLE);
						mDialog.findViewById(R.id.tvRight).setVisibility(View.VISIBLE);
						// The adapter is static so onActivityResult can refresh the list while it
						// is shown.
						adapter = new ProcessAdapter();
						lvApps.setAdapter(adapter);
						setTitle();
					}
				});
			}
		}.start();
	}

	private void vSelectAll() {
		// Ticks every entry except the app's own package, then redraws all rows.
		for (ProcessInfo item : processInfos) {
			if (mActivity.getPackageName().equals(item.getPackageName()))
				continue;
			item.setChecked(true);
		}
		adapter.notifyDataSetChanged();
	}

	private void vSelectInverse() {
		for (ProcessInfo item : processInfos) {
			if (mActivity.getPackageName().equals(item.getPackageName()))
				continue;
			// Flips each flag, so ticked entries become unticked and the reverse, again skipping
			// the app's own package.
			item.setChecked(item.isChecked() ? false : true);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only ticked entries are killed, removed from their group list and added to the totals; the
	 * header figures are then estimated locally instead of being re-read.
	 */
	private void vClean() {
		ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		int removedProcess = 0;
		long totalMemorySaved = 0;
		List<ProcessInfo> removingList = new ArrayList<ProcessInfo>();
		// processInfos is not changed inside this loop, because removing from a list while
		// iterating it with for-each throws ConcurrentModificationException; the ticked items are
		// collected in removingList and removed after the loop.
		for (ProcessInfo item : processInfos) {
			if (item.isChecked()) {
				activityManager.killBackgroundProcesses(item.getPackageName());
				if (item.isUserProcess()) {
					userProcess.remove(item);
				} else {
					systemProcess.remove(item);
				}
				removingList.add(item);
				removedProcess++;
				// The saved memory is the sum of each killed entry's reported usage, for example
				// 20 MB plus 30 MB adds 50 MB to availableMem below.
				totalMemorySaved += item.getMomeryUsed();
			}
		}
		processInfos.removeAll(removingList);
		adapter.notifyDataSetChanged();
		Toast.makeText(mActivity, String.format(mActivity.getString(R.string.toastFormatKillProcess), removedProcess, Formatter.formatFileSize(mActivity, totalMemorySaved)), Toast.LENGTH_SHORT).show();
		// With 40 running processes and 3 killed, the header shows 37.
		processCount -= removedProcess;
		availableMem += totalMemorySaved;
		this.tvProcess.setText(mActivity.getString(R.string.textviewRunningProcess) + ": " + processCount);
		this.tvMemory.setText(mActivity.getString(R.string.textviewMemoryAvailable) + ": " + Formatter.formatFileSize(mActivity, availableMem)
				+ "/" + Formatter.formatFileSize(mActivity, SystemInfoUtils.getTotalMemory(mActivity)));
	}

	/**
	 * Static hook that lets the host activity redraw the open list; it does nothing after
	 * dismissal, because the dismiss listener clears adapter.
	 */
	public static void onActivityResult() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Plays the click animation first, then dispatches by view id.
		AnimationController.vAnimationClick(v);
		switch (v.getId()) {
		case R.id.btSelectAll:
			vSelectAll();
			break;
		case R.id.btSelectInverse:
			vSelectInverse();
			break;
		case R.id.tvLeft:
			mDialog.dismiss();
			break;
		case R.id.tvRight:
			vClean();
			break;
		}
	}

	/**
	 * Flattens both groups and their two header rows into one list. Rows are looked up by position
	 * against userProcess and systemProcess, not through getItem, which returns null.
	 */
	private class ProcessAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The displaySysPro preference, which defaults to true, is read on every call; when it
			// is false the system header and rows are left out, so positions past U are never
			// requested.
			boolean isDisplaySysPro = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("displaySysPro", true);
			if (isDisplaySysPro) {
				// For example, 3 user and 5 system processes give 3 + 1 + 5 + 1 = 10 rows.
				return userProcess.size() + 1 + systemProcess.size() + 1;
			} else {
				return userProcess.size() + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Header rows are fresh TextViews on every call and are never recycled.
			if (position == 0) {
				TextView textView = new TextView(mActivity);
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
				textView.setText(mActivity.getString(R.string.textviewUserProcess) + " [" + userProcess.size() + "]");
				textView.setPadding(10, 10, 10, 10);
				view = textView;
			} else if (position == userProcess.size() + 1) {
				TextView textView = new TextView(mActivity);
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
				textView.setText(mActivity.getString(R.string.textviewSystemProcess) + " [" + systemProcess.size() + "]");
				textView.setPadding(10, 10, 10, 10);
				view = textView;
			} else {
				ViewHolder holder = null;
				ProcessInfo procInfo;
				if (position <= userProcess.size()) {
					procInfo = userProcess.get(position - 1);
				} else {
					procInfo = systemProcess.get(position - 1 - userProcess.size() - 1);
				}

				// A recycled header is a plain TextView, so this instanceof check keeps it from
				// being reused as a process row, and a new row is inflated instead.
				if (convertView != null && convertView instanceof RelativeLayout) {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				} else {
					view = View.inflate(mActivity, R.layout.row_kill_process, null);
					holder = new ViewHolder();
					holder.ivAppIcon = (ImageView) view.findViewById(R.id.ivAppIcon);
					holder.tvAppName = (TextView) view.findViewById(R.id.tvAppName);
					holder.tvAppInfo = (TextView) view.findViewById(R.id.tvAppInfo);
					holder.cbAppChecked = (CheckBox) view.findViewById(R.id.cbAppChecked);
					view.findViewById(R.id.cbAppChecked).setVisibility(View.VISIBLE);
					view.setTag(holder);
				}
				// Every field is reset on each bind because a recycled row may have shown another
				// process; checkbox visibility is reset for the same reason.
				holder.ivAppIcon.setImageDrawable(procInfo.getIcon());
				holder.tvAppName.setText(procInfo.getName());
				holder.tvAppInfo.setText(Formatter.formatFileSize(mActivity, procInfo.getMomeryUsed()));
				holder.cbAppChecked.setChecked(procInfo.isChecked());
				if (mActivity.getPackageName().equals(procInfo.getPackageName())) {
					holder.cbAppChecked.setVisibility(View.INVISIBLE);
				} else {
					holder.cbAppChecked.setVisibility(View.VISIBLE);
				}
			}

			return view;
		}

	}

	/**
	 * Keeps a row's child views in the row's tag, so getView and onItemClick can reach them
	 * without calling findViewById.
	 */
	class ViewHolder {
		ImageView ivAppIcon;
		TextView  tvAppName;
		TextView  tvAppInfo;
		CheckBox  cbAppChecked;
	}

}
