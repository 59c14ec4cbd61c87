/*
 * Shows a full-screen dialog that loads the privacy policy page in a WebView, with an ad banner
 * that appears once an ad loads. The dialog cannot be cancelled, so the user has to press one of
 * its two buttons. Agreeing records consent through CBSettings and closes the dialog. Declining
 * closes it and finishes the host activity. Both paths destroy the WebView after dismissing the
 * dialog.
 */
package com.obmetix.haruki03.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obmetix.haruki03.R;
import com.obmetix.haruki03.settings.CBSettings;
import com.obmetix.sdk.controllers.AnimationController;
import com.obmetix.sdk.utils.AndroidUtils;

public class DialogPrivacyPolicy implements View.OnClickListener {
	private Activity mActivity;
	private Dialog   mDialog;
	private WebView  wv;
	private ProgressBar pb;

	public DialogPrivacyPolicy(Activity mActivity) {
		this.mActivity = mActivity;

		if (AndroidUtils.getOSVersion() > Build.VERSION_CODES.HONEYCOMB_MR1) {
			mDialog = new Dialog(mActivity, android.R.style.Theme_Holo_Light_NoActionBar);
		} else {
			mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
		}

		mDialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.setContentView(R.layout.dialog_privacy_policy);
		// Back presses and taps outside cannot close the dialog, so the choice cannot be skipped.
		mDialog.setCancelable(false);
		mDialog.show();
		vInit();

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
		tvTitle.setText("Privacy Policy");

		TextView tvLeft = (TextView) mDialog.findViewById(R.id.tvLeft2);
		tvLeft.setText(mActivity.getString(R.string.buttonNoThank));
		tvLeft.setOnClickListener(this);

		TextView tvRight = (TextView) mDialog.findViewById(R.id.tvRight2);
		tvRight.setText(mActivity.getString(R.string.buttonIAgree));
		tvRight.setOnClickListener(this);

		pb = (ProgressBar) mDialog.findViewById(R.id.pb);
		wv = (WebView) mDialog.findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.getSettings().supportZoom();
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// an outside browser.
		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient() { 
			public void onProgressChanged(WebView view, int progress) {
				// The progress bar is hidden only at 100 percent, so if the page never finishes
				// loading it stays visible.
				if (progress == 100) {
					pb.setVisibility(View.GONE);
				}
			}
		});
		wv.loadUrl("http://policy.example/apps/harusecurity/privacy_policy.html");
	}

	@Override
	public void onClick(View v) {
		AnimationController.vAnimationClick(v);
		switch (v.getId()) {
		case R.id.tvLeft2:
			// Declining closes the dialog and then the whole host activity.
			mDialog.dismiss();
			wv.destroy();
			mActivity.finish();
			break;
		case R.id.tvRight2:
			// Consent is stored before dismissing; on this path the host activity stays open.
			CBSettings.vAgreePrivacyPolicy(mActivity);
			mDialog.dismiss();
			wv.destroy();
			break;
		}
	}

}
