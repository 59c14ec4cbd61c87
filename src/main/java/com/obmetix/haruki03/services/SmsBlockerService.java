/*
 * Drops incoming SMS from numbers on the SMS list: onCreate opens the BlackNumberDao and registers
 * a high-priority receiver for SMS_RECEIVED that aborts the ordered broadcast when a message in it
 * comes from a mode "2" number. onDestroy unregisters the receiver before closing the DAO.
 */
package com.obmetix.haruki03.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.obmetix.haruki03.utils.BlackNumberDao;

/**
 * While running, aborts the SMS_RECEIVED broadcast of every SMS from a number of the SMS blocker
 * list (mode "2").
 */
public class SmsBlockerService extends Service {
	private BlackNumberDao dao;
	private BroadcastReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dao = new BlackNumberDao(this);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
					// One listed sender is enough to abort the whole broadcast, so no later
					// message in it is checked.
					if (message != null && dao.find(message.getOriginatingAddress(), "2")) {
						abortBroadcast();
						return;
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// One below the highest priority the system allows, so this receiver sees the ordered
		// broadcast before receivers of lower priority, which abortBroadcast then keeps from
		// getting it.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a dynamic receiver must declare whether it is exported; exported
			// lets broadcasts sent from outside the app reach it.
			registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		dao.close();
		super.onDestroy();
	}
}
