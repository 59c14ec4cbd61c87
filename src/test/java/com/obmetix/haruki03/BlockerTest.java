/*
 * Robolectric tests of the call and SMS blockers: they open the list dialogs from home grid
 * positions 1 and 2, add and delete numbers through their buttons, page through long lists, run
 * both services against shadowed telephony and the SMS broadcast, and send the boot broadcast. The
 * helpers open, shown, add and confirmDelete drive the dialogs, while the dao field seeds and
 * inspects the same database the app uses. Dialog clicks need the main looper idled, or
 * TestDevice.settle, before their effects are checked.
 */
package com.obmetix.haruki03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmetix.haruki03.services.CallBlockerService;
import com.obmetix.haruki03.services.SmsBlockerService;
import com.obmetix.haruki03.utils.BlackNumberDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Call and SMS blocker lists, call and SMS blocking, boot start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.EndCallShadow.class)
public class BlockerTest {
	private MainActivity activity;
	private BlackNumberDao dao;

	@Before
	public void setUp() throws Exception {
		TestDevice.permissionServer();
		activity = TestDevice.startHome();
		dao = new BlackNumberDao(activity);
		// The shadow's counter is static, so it is reset to count only this test's ended calls.
		TestDevice.EndCallShadow.endedCalls = 0;
	}

	/**
	 * Grid position 1 opens the call list and 2 the SMS list; settle lets the first page load
	 * before the latest dialog is returned.
	 */
	private Dialog open(int gridItem) {
		((GridView) activity.findViewById(R.id.gv)).performItemClick(null, gridItem, 0);
		TestDevice.settle();
		return ShadowDialog.getLatestDialog();
	}

	private static List<String> shown(Dialog list) {
		ListView lv = (ListView) list.findViewById(R.id.lv);
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh by the adapter with no convert view, so this reads the
			// adapter's data rather than what the list has laid out.
			numbers.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvPhoneBlockNumber)).getText().toString());
		}
		return numbers;
	}

	private static Dialog add(Dialog list, String number) {
		// The right title button opens the number input dialog, which is returned so a test can
		// check that it stayed open.
		list.findViewById(R.id.tvRight).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.etPhoneNumber)).setText(number);
		input.findViewById(R.id.btDialogOk).performClick();
		return input;
	}

	private static AlertDialog confirmDelete(Dialog list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// The row's delete icon only asks for confirmation; the caller presses one of the returned
		// alert's buttons.
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.ivDelete).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void callListAddsNewestFirstKeepsThemAndStartsItsService() {
		Dialog list = open(1);
		// Opening the call list is expected to start CallBlockerService.
		assertEquals(CallBlockerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		add(list, "111");
		add(list, " 222 ");
		// The padded number comes back trimmed and above the older one; reopening the list reads
		// the database again, showing that both rows were saved.
		assertEquals(List.of("222", "111"), shown(list));
		assertEquals(List.of("222", "111"), shown(open(1)));
	}

	@Test
	public void emptyNumberShakesAndSavesNothing() {
		Dialog input = add(open(1), "   ");
		// A blank number is rejected with a shake animation on the field while the input dialog
		// stays open.
		assertNotNull(input.findViewById(R.id.etPhoneNumber).getAnimation());
		assertTrue(input.isShowing());
		assertEquals(0, dao.findPart(0, 20, true).size());
	}

	@Test
	public void deleteNeedsTheConfirmDialogsOk() {
		dao.insert("111", "1");
		Dialog list = open(1);
		confirmDelete(list, 0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs the dialog's click handling before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("111"), shown(list));

		confirmDelete(list, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), shown(list));
		assertEquals(0, dao.findPart(0, 20, true).size());
	}

	/** Scrolls to the last loaded row and stops there, which loads the next page. */
	private static void scrollToEnd(Dialog list) {
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// Robolectric does not scroll, so the list is moved to its last row, laid out by idling,
		// and its scroll listener is called directly with the idle state.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestDevice.settle();
	}

	@Test
	public void listLoadsTwentyAPageAndTheRestAtTheLastRow() {
		for (int i = 1; i <= 25; i++) {
			dao.insert(String.valueOf(i), "1");
		}
		Dialog list = open(1);
		assertEquals(20, shown(list).size());
		// Inserts count up, so the newest, 25, comes first and the first page holds 25 down to 6.
		assertEquals("25", shown(list).get(0));

		scrollToEnd(list);
		assertEquals(25, shown(list).size());
		assertEquals("1", shown(list).get(24));
	}

	@Test
	public void nextPageNeitherSkipsNorRepeatsAfterADeleteOrAnAdd() {
		// Each list gets 21 rows, one more than a page.
		for (int i = 1; i <= 21; i++) {
			dao.insert(String.valueOf(i), "1");
			dao.insert("s" + i, "2");
		}
		Dialog sms = open(2);
		// Deleting s21 leaves 19 rows shown and 20 in the table, so the next page must bring only
		// s1; findPart at offset 20 would return nothing and skip it.
		confirmDelete(sms, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		scrollToEnd(sms);
		assertEquals(20, shown(sms).size());
		assertEquals("s1", shown(sms).get(19));

		Dialog calls = open(1);
		// Adding 22 puts it above the 20 loaded rows with 22 in the table; offset 20 would return
		// 2 again, so 22 rows ending with 1 are expected.
		add(calls, "22");
		scrollToEnd(calls);
		assertEquals(22, shown(calls).size());
		assertEquals("1", shown(calls).get(21));
	}

	@Test
	public void smsListShowsOnlySmsNumbersAndStartsItsService() {
		dao.insert("111", "1");
		dao.insert("222", "2");
		Dialog list = open(2);
		assertEquals(SmsBlockerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(List.of("222"), shown(list));
		add(list, "333");
		// The number added in the SMS list is stored with mode "2", leaving the call list at one
		// row.
		assertEquals(1, dao.findPart(0, 20, true).size());
		assertEquals(2, dao.findPart(0, 20, false).size());
	}

	@Test
	public void callServiceEndsOnlyCallsFromCallListedNumbers() {
		dao.insert("5551234", "1");
		dao.insert("5550000", "2");
		Robolectric.buildService(CallBlockerService.class).create().startCommand(0, 1);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

		// A number listed only for SMS rings through; ringing from the call-listed number ends
		// exactly one call.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
		assertEquals(0, TestDevice.EndCallShadow.endedCalls);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		assertEquals(1, TestDevice.EndCallShadow.endedCalls);
	}

	@Test
	public void smsServiceAbortsOnlySmsFromSmsListedNumbers() {
		dao.insert("5551234", "2");
		dao.insert("5550000", "1");
		Robolectric.buildService(SmsBlockerService.class).create().startCommand(0, 1);
		List<String> passed = new ArrayList<String>();
		IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// Priority 0 is below the service's receiver, so this receiver sees only what the service
		// lets pass.
		filter.setPriority(0);
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				passed.add(Telephony.Sms.Intents.getMessagesFromIntent(intent)[0].getOriginatingAddress());
			}
		}, filter, Context.RECEIVER_EXPORTED);

		// Ordered broadcasts, since only those can be aborted; idling delivers each one before the
		// next is sent.
		activity.sendOrderedBroadcast(sms("5551234"), null);
		shadowOf(Looper.getMainLooper()).idle();
		activity.sendOrderedBroadcast(sms("5550000"), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("5550000"), passed);
	}

	/** An incoming SMS as the phone broadcasts it: one SMS-DELIVER PDU from this number. */
	private static Intent sms(String number) {
		// Builds the PDU as hex: the address length as two hex digits, then the digits padded with
		// F to even length and swapped in pairs, so 5551234 becomes 551532F4, then fixed fields;
		// the hex is turned into bytes two characters at a time.
		StringBuilder hex = new StringBuilder("0004");
		hex.append(String.format("%02X", number.length())).append("81");
		String digits = number.length() % 2 == 0 ? number : number + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
		}
		hex.append("0000").append("62216102000000").append("00");
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// pdus and format are the extras getMessagesFromIntent reads the messages from.
		intent.putExtra("pdus", new Object[] {pdu});
		intent.putExtra("format", "3gpp");
		return intent;
	}

	@Test
	public void bootStartsTheServicesThatAreNotRunning() {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(activity, SmsBlockerService.class);
		// The activity manager reports SmsBlockerService as running, so boot is expected to start
		// CallBlockerService alone.
		shadowOf(am).setServices(List.of(running));
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CallBlockerService.class.getName(), shadowOf((android.app.Application) TestDevice.app()).getNextStartedService().getComponent().getClassName());
		// Null here shows that no second service was started.
		assertNull(shadowOf((android.app.Application) TestDevice.app()).getNextStartedService());

		shadowOf(am).setServices(List.of());
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// With nothing running both start, the SMS service first.
		assertEquals(SmsBlockerService.class.getName(), shadowOf((android.app.Application) TestDevice.app()).getNextStartedService().getComponent().getClassName());
		assertEquals(CallBlockerService.class.getName(), shadowOf((android.app.Application) TestDevice.app()).getNextStartedService().getComponent().getClassName());
	}
}
