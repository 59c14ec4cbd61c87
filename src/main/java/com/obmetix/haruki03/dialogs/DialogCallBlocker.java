/*
 * Full-screen dialog that manages a list of blocked phone numbers. Rows come from BlackNumberDao
 * in pages of maxnumber, starting at offset. Each page is read on a worker thread and appended to
 * infos on the UI thread. Reaching the last row while scrolling is idle loads the next page.
 * Adding a number stores it and puts it at the top of the list. Deleting removes it from both the
 * database and the list, and each change shifts offset by one so the next page starts at the right
 * stored row. The dialog also starts CallBlockerService when it is not live and shows a banner ad
 * once one loads.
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
import com.obmetix.haruki03.services.CallBlockerService;
import com.obmetix.haruki03.utils.BlackNumberDao;
import com.obmetix.haruki03.utils.BlackNumberInfo;
import com.obmetix.sdk.controllers.AnimationController;
import com.obmetix.sdk.controllers.DialogController;
import com.obmetix.sdk.utils.AndroidUtils;
import com.obmetix.sdk.utils.ServiceUtils;
import com.obmetix.sdk.utils.TextUtils;

import java.util.List;

public class DialogCallBlocker implements View.OnClickListener {
    private Dialog mDialog;
    private Activity mActivity;
    private BlackNumberDao dao;
    private CallBlockerAdapter adapter;
    private ListView lv;
    /**
     * Null until the first page arrives; after that, the single list that later pages are appended
     * to and that the adapter reads by position.
     */
    private List<BlackNumberInfo> infos;
    private LinearLayout llLoading;
    /**
     * Start row passed to findPart; grows by maxnumber per page, +1 per added number, −1 per
     * deleted one.
     */
    private int offset = 0;
    /**
     * Page size for each findPart call.
     */
    private int maxnumber = 20;

    public DialogCallBlocker(Activity activity) {
        mActivity = activity;

        // HONEYCOMB_MR1 is API level 12, so from level 13 up the Holo light theme is used,
        // otherwise a translucent one.
        if (AndroidUtils.getOSVersion() > Build.VERSION_CODES.HONEYCOMB_MR1) {
            mDialog = new Dialog(activity, android.R.style.Theme_Holo_Light_NoActionBar);
        } else {
            mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        }

        mDialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mDialog.setContentView(R.layout.dialog_call_blocker);
        mDialog.show();
        // vInit looks up views, so it must run after setContentView.
        vInit();

        final AdView adView = (AdView) mDialog.findViewById(R.id.adView);
        // The ad view is set visible only from onAdLoaded, so a failed load never makes it visible
        // here.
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
        tvTitle.setText(mActivity.getString(R.string.textviewCallBlocker));

        TextView tvLeft = (TextView) mDialog.findViewById(R.id.tvLeft);
        tvLeft.setText(mActivity.getString(R.string.buttonBack));
        tvLeft.setOnClickListener(this);

        TextView tvRight = (TextView) mDialog.findViewById(R.id.tvRight);
        tvRight.setText(mActivity.getString(R.string.textviewAddNew));
        tvRight.setOnClickListener(this);

        llLoading = (LinearLayout) mDialog.findViewById(R.id.llLoading);

        lv = (ListView) mDialog.findViewById(R.id.lv);

        dao = new BlackNumberDao(mActivity);

        // The first load is asynchronous; infos and the adapter stay null until its result is
        // applied on the UI thread.
        vFillData();

        lv.setEmptyView(mDialog.findViewById(R.id.ivEmpty));

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //the last item is visible
                        if (lv.getLastVisiblePosition() == (infos.size() - 1)) {
                            // Example: after the first page, rows 0–19 are shown; when row 19 is
                            // the last visible one, offset becomes 20 and rows from 20 onward are
                            // requested. Each time the last row is reached while idle, another
                            // page is requested, and an empty page adds nothing.
                            offset = offset + maxnumber;
                            vFillData();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Opening the dialog also makes sure the blocking service is running.
        if (!ServiceUtils.isServiceLive(mActivity, "com.obmetix.haruki03.services.CallBlockerService")) {
            mActivity.startService(new Intent(mActivity, CallBlockerService.class));
        }
    }

    private void vFillData() {
        // The loading indicator stays visible until the page has been applied on the UI thread.
        llLoading.setVisibility(View.VISIBLE);
        new Thread(){
            @Override
            public void run() {
                // offset is read on the worker thread when the query runs, so it uses whatever
                // value the field holds at that moment.
                final List<BlackNumberInfo> part = dao.findPart(offset, maxnumber, true);
                // List, view and adapter changes must happen on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first page becomes the list itself; later pages are appended to it.
                        if(infos == null){
                            infos = part;
                        }else {
                            infos.addAll(part);
                        }
                        llLoading.setVisibility(View.INVISIBLE);
                        // The adapter is created once, on the first result; later loads only
                        // notify it.
                        if (adapter == null) {
                            adapter = new CallBlockerAdapter();
                            lv.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }.start();

    }

    private void vAddNumber() {
        // This local dialog hides the field of the same name, so the dismiss calls below close
        // only the input dialog, not the list.
        final Dialog mDialog;

        if (AndroidUtils.getOSVersion() > Build.VERSION_CODES.HONEYCOMB_MR1) {
            mDialog = new Dialog(mActivity, android.R.style.Theme_Holo_Light_NoActionBar);
        } else {
            mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
        }

        mDialog.setContentView(R.layout.dialog_call_block_add_new);
        mDialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        // The keyboard is shown at once for typing the number.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.show();

        final EditText etPhoneNumber = (EditText) mDialog.findViewById(R.id.etPhoneNumber);
        Button btDialogCancel = (Button) mDialog.findViewById(R.id.btDialogCancel);
        Button btDialogOk = (Button) mDialog.findViewById(R.id.btDialogOk);
        RelativeLayout layoutDialogParent = (RelativeLayout) mDialog.findViewById(R.id.layoutDialogParent);

        // A tap on the outer layout closes the dialog without saving.
        layoutDialogParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String number = etPhoneNumber.getText().toString().trim();

                // When isStringNull accepts the trimmed text, the field shakes, nothing is stored,
                // and the dialog stays open.
                if (TextUtils.isStringNull(number)) {

                    etPhoneNumber.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                } else {
                    // The in-memory entry gets the same mode "1" as the stored row, so the list
                    // matches the database.
                    dao.insert(number, "1");
                    BlackNumberInfo info = new BlackNumberInfo();
                    info.setNumber(number);
                    info.setMode("1");
                    // Inserted at index 0 so the new number appears at the top, the same place the
                    // newest-first paging puts it. The stored rows after it move down by one, and
                    // so does the next page.
                    infos.add(0, info);
                    // Example: with 20 rows loaded, offset goes from 20 to 21.
                    offset++;
                    adapter.notifyDataSetChanged();
                    mDialog.dismiss();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every header button plays the click animation before its action runs.
        AnimationController.vAnimationClick(v);

        switch (v.getId()) {
            case R.id.tvLeft:
                mDialog.dismiss();
                break;
            case R.id.tvRight:
                vAddNumber();
                break;
        }
    }

    /**
     * Rows are read straight from infos by position, so getItem and getItemId return placeholders.
     */
    private class CallBlockerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infos.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when there is none to reuse; its child views are
            // cached in a ViewHolder kept as the view's tag.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.row_call_block, null);
                holder = new ViewHolder();
                holder.tvPhoneBlockNumber = (TextView) convertView.findViewById(R.id.tvPhoneBlockNumber);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvPhoneBlockNumber.setText(infos.get(position).getNumber());

            // The listener is set again on every bind, so a reused row view always deletes the
            // entry it currently shows.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationController.vAnimationClick(v);

                    // The first listener does nothing; only the second one performs the delete.
                    DialogController.vDialog2Button(mActivity, mActivity.getString(R.string.appName), mActivity.getString(R.string.textviewConfirmDeleteNumber), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row is removed from the database first, then from the list,
                            // using the position captured when the row was bound. The stored rows
                            // after it move up by one, and so does the next page.
                            dao.delete(infos.get(position).getNumber());
                            infos.remove(position);
                            // Example: with 21 rows loaded, offset goes from 21 to 20.
                            offset--;
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });


            return convertView;
        }
    }

    /**
     * Holds a row's number text and delete icon so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        TextView tvPhoneBlockNumber;
        ImageView ivDelete;
    }
}
