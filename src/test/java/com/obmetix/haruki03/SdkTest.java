/*
 * Checks helpers from com.obmetix.sdk: string checks in TextUtils, the account address from
 * getEmail, DialogUtils' tag-based DialogFragment checks, and the no-internet toast text.
 */
package com.obmetix.haruki03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obmetix.sdk.controllers.ToastController;
import com.obmetix.sdk.utils.DialogUtils;
import com.obmetix.sdk.utils.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The sdk helpers' rules. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

	@Test
	public void textRules() {
		assertTrue(TextUtils.isAccountPasswordOk("abc123"));
		// The only difference from the accepted password is the capital letter, which is enough to
		// reject it.
		assertFalse(TextUtils.isAccountPasswordOk("Abc123"));
		// Letters, digits, underscore and space pass, while a hyphen fails.
		assertTrue(TextUtils.isAz("Hello_World 9"));
		assertFalse(TextUtils.isAz("a-b"));
		// A leading minus sign is accepted, a decimal point is not, and null gives false instead
		// of throwing.
		assertTrue(TextUtils.isInt("-42"));
		assertFalse(TextUtils.isInt("4.2"));
		assertFalse(TextUtils.isInt(null));
		assertTrue(TextUtils.isStringNull(null));
		// Both null and empty count as null, but a space does not.
		assertTrue(TextUtils.isStringNull(""));
		assertFalse(TextUtils.isStringNull(" "));
	}

	@Test
	public void emailIsTheFirstGmailAddressOfAGoogleAccount() {
		AccountManager accounts = AccountManager.get(TestDevice.app());
		shadowOf(accounts).addAccount(new Account("someone@gmail.com", "com.example"));
		shadowOf(accounts).addAccount(new Account("someone@yahoo.com", "com.google"));
		// Both conditions are needed: a gmail name under another account type and a google account
		// without a gmail name each give the empty string.
		assertEquals("", TextUtils.getEmail(TestDevice.app()));
		shadowOf(accounts).addAccount(new Account("me@gmail.com", "com.google"));
		assertEquals("me@gmail.com", TextUtils.getEmail(TestDevice.app()));
	}

	@Test
	public void dialogFragmentIsShownOnceAndClosedByTag() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentManager fm = activity.getSupportFragmentManager();
		assertTrue(DialogUtils.isEnableShowDialogFragment(fm, "dialog"));
		new DialogFragment().show(fm, "dialog");
		// Without this call the show is still pending, and the tag lookup would not find the
		// fragment yet.
		fm.executePendingTransactions();
		assertFalse(DialogUtils.isEnableShowDialogFragment(fm, "dialog"));

		DialogUtils.vCloseDialogFragment(fm, "dialog");
		fm.executePendingTransactions();
		// Idling the main looper lets the dismissal finish, so the tag is free again.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DialogUtils.isEnableShowDialogFragment(fm, "dialog"));
		// A second close, when no fragment has the tag, must pass without throwing.
		DialogUtils.vCloseDialogFragment(fm, "dialog");
	}

	@Test
	public void noInternetToastReadsTheSdkString() {
		ToastController.tNoInternet(TestDevice.app());
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
	}
}
