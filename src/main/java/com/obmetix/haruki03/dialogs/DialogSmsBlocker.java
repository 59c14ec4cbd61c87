/*
 * Shows a full-screen dialog that lists blocked numbers page by page, lets the user add and delete
 * entries, and starts the SMS blocking service if it is not running. The constructor builds and
 * shows the dialog, then vInit wires the header, list and scroll listener and loads the first
 * page. Pages come from BlackNumberDao through vFillData using offset and maxnumber. Adding and
 * deleting change infos, offset and the adapter together, so the next page read lines up with what
 * is stored.
 */
package com.obmetix.haruki03.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obmetix.haruki03.R;
import com.obmetix.haruki03.services.SmsBlockerService;
import com.obmetix.haruki03.utils.BlackNumberDao;
import com.obmetix.haruki03.utils.BlackNumberInfo;
import com.obmetix.sdk.controllers.AnimationController;
import com.obmetix.sdk.controllers.DialogController;
import com.obmetix.sdk.utils.AndroidUtils;
import com.obmetix.sdk.utils.ServiceUtils;
import com.obmetix.sdk.utils.TextUtils;

import java.util.List;

public class DialogSmsBlocker implements View.OnClickListener {
	private Activity mActivity;
	private Dialog mDialog;
	
	private ListView lv;
	private LinearLayout llLoading;
	
	private	BlackNumberDao dao;
	private List<BlackNumberInfo> infos;
	private SmsBlockerAdapter adapter;
	
	/**
	 * Index of the first stored row of the next page to read. It grows by maxnumber when the list
	 * is scrolled to its end, and shifts by one for each add or delete.
	 */
	private int offset = 0;
	/**
	 * Rows read per page. After the first page, offset is 0; scrolling to the end makes it 20,
	 * which reads rows 20 to 39.
	 */
	private int maxnumber = 20;
	
	public DialogSmsBlocker(Activity activity) {
		mActivity = activity;
		// Uses the Holo light theme above HONEYCOMB_MR1 (API 12) and the translucent no-title
		// theme otherwise. vAddNumber makes the same choice.
		if (AndroidUtils.getOSVersion() > Build.VERSION_CODES.HONEYCOMB_MR1) {
			mDialog = new Dialog(activity, android.R.style.Theme_Holo_Light_NoActionBar);				
		}else {
			mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);			
		}
		mDialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;
		// The keyboard stays hidden for the list dialog. The add dialog asks for it to be visible.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		mDialog.setContentView(R.layout.dialog_call_blocker);
		mDialog.show();
		
		vInit();
		//Ads
        final AdView adView = (AdView) mDialog.findViewById(R.id.adView);
        // The ad view is made visible only once an ad has loaded.
        adView.setAdListener(new AdListener() {
            
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}

	private void vInit() {
		// Title
		TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvTitle);
		tvTitle.setText(mActivity.getString(R.string.textviewSMSBlocker));
		
		TextView tvLeft = (TextView) mDialog.findViewById(R.id.tvLeft);
		tvLeft.setText(mActivity.getString(R.string.buttonBack));
		tvLeft.setOnClickListener(this);
		
		TextView tvRight = (TextView) mDialog.findViewById(R.id.tvRight);
		tvRight.setText(mActivity.getString(R.string.textviewAddNew));
		tvRight.setOnClickListener(this);
		
		llLoading = (LinearLayout)mDialog.findViewById(R.id.llLoading);
		lv = (ListView) mDialog.findViewById(R.id.lv);
		dao = new BlackNumberDao(mActivity);
		
		// The page is read on a worker thread and applied through runOnUiThread. vInit runs on the
		// UI thread, so the empty view and scroll listener below are set before the first page is
		// applied.
		vFillData();
		
		//Empty view
		lv.setEmptyView(mDialog.findViewById(R.id.ivEmpty));
		//Observe Scroller
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// When scrolling stops with the last loaded row visible, the next page is
					// read. For example, with 20 rows loaded and last visible position 19, offset
					// becomes 20 and vFillData runs.
					if (lv.getLastVisiblePosition() == infos.size()-1) {
						offset += maxnumber;
						vFillData();
					}
					
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		//Starting SMS Blocker service
		if (!ServiceUtils.isServiceLive(mActivity, "com.obmetix.haruki03.services.SmsBlockerService")) {
			mActivity.startService(new Intent(mActivity, SmsBlockerService.class));
		}
	}
	
	/**
	 * Shows the loading view and reads one page off the UI thread. The first page creates infos
	 * and later pages are appended, on the UI thread, as are the adapter and list changes.
	 */
	private void vFillData() {
		// INVISIBLE hides the indicator but keeps its layout space.
		llLoading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// Uses the values of offset and maxnumber at the moment this thread runs.
				final List<BlackNumberInfo> part = dao.findPart(offset, maxnumber, false);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The first page's list becomes infos itself. Later pages are appended to
						// it.
						if (infos == null) {
							infos = part;
						}else {
							infos.addAll(part);
						}
						llLoading.setVisibility(View.INVISIBLE);
						// The adapter is created and set only once, on the first page. Later pages
						// only notify it.
						if (adapter == null) {
							adapter = new SmsBlockerAdapter();
							lv.setAdapter(adapter);							
						}else {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}.start();
	}
	
	private void vAddNumber() {
		final Dialog dialog;
		if (AndroidUtils.getOSVersion() > Build.VERSION_CODES.HONEYCOMB_MR1) {
			dialog = new Dialog(mActivity, android.R.style.Theme_Holo_Light_NoActionBar);				
		}else {
			dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);			
		}
		dialog.setContentView(R.layout.dialog_call_block_add_new);
		dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		// Opens the keyboard so the number can be typed at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
		
		final EditText etPhoneNumber = (EditText) dialog.findViewById(R.id.etPhoneNumber);
		Button btDialogCancel = (Button) dialog.findViewById(R.id.btDialogCancel);
		Button btDialogOk = (Button) dialog.findViewById(R.id.btDialogOk);
		RelativeLayout layoutDialogParent = (RelativeLayout) dialog.findViewById(R.id.layoutDialogParent);
		// Tapping the outer layout dismisses the dialog, as Cancel does.
		layoutDialogParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btDialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btDialogOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = etPhoneNumber.getText().toString().trim();
				// If TextUtils.isStringNull flags the trimmed text, the field shakes, nothing is
				// saved and the dialog stays open.
				if (TextUtils.isStringNull(number)) {
					etPhoneNumber.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
				}else {
					// Mode "2" is stored and also set on the in-memory entry, so the list matches
					// the stored row.
					dao.insert(number, "2");
					BlackNumberInfo info = new BlackNumberInfo();
					info.setNumber(number);
					info.setMode("2");
					// New numbers go to the top of the list. The stored rows after it move down
					// by one, and so does the next page.
					infos.add(0, info);
					offset++;
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The click animation runs for both header buttons before dispatch.
		AnimationController.vAnimationClick(v);
		switch (v.getId()) {
		case R.id.tvLeft:
			// Back closes only this dialog.
			mDialog.dismiss();
			break;
		case R.id.tvRight:
			vAddNumber();
			break;
		default:
			break;
		}
	}
	
	private class SmsBlockerAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count comes straight from infos, which vFillData has assigned before it creates
			// the adapter.
			return infos.size();
		}
		
		@Override
		public Object getItem(int position) {
			// getView reads rows from infos by position, so getItem returns null and getItemId
			// returns 0.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Recycles row views. The holder kept in the view tag avoids a findViewById on each
			// bind.
			if (convertView == null) {
				view = View.inflate(mActivity, R.layout.row_call_block, null);
				holder = new ViewHolder();
				holder.tvPhoneBlockNumber = (TextView) view.findViewById(R.id.tvPhoneBlockNumber);
				holder.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
				view.setTag(holder);
			}else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.tvPhoneBlockNumber.setText(infos.get(position).getNumber());
			// The delete listener is replaced on every bind, so a recycled row acts on the
			// position it now shows.
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnimationController.vAnimationClick(v);
					// Asks for confirmation first. The first listener passed does nothing, and the
					// second performs the delete.
					DialogController.vDialog2Button(mActivity, mActivity.getString(R.string.appName), mActivity.getString(R.string.textviewConfirmDeleteNumber), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The number is removed from the database first, then from the list,
							// then the view refreshes. The stored rows after it move up by one, and
							// so does the next page.
							dao.delete(infos.get(position).getNumber());
							infos.remove(position);
							offset--;
							adapter.notifyDataSetChanged();
						}
					});
				}
			});
			return view;
		}
	}
	
	/**
	 * Holds a row's child views and is stored as that row's tag.
	 */
	private class ViewHolder {
		TextView tvPhoneBlockNumber;
		ImageView ivDelete;
	}

}
