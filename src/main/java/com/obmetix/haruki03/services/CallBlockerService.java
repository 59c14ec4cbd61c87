/*
 * Ends incoming calls from numbers on the call list: onCreate opens the BlackNumberDao and
 * registers a call-state listener that checks each ringing number against mode "1" rows, and
 * onDestroy unregisters the listener before closing the DAO so no callback reaches a closed
 * database.
 */
package com.obmetix.haruki03.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obmetix.haruki03.utils.BlackNumberDao;

/**
 * While running, ends every call that rings from a number of the call blocker list (mode "1").
 */
public class CallBlockerService extends Service {
	private TelephonyManager tm;
	private PhoneStateListener listener;
	private BlackNumberDao dao;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dao = new BlackNumberDao(this);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// The number is null when the system withholds it, so such calls ring through; the
				// DAO compares numbers as exact strings.
				if (state == TelephonyManager.CALL_STATE_RINGING && incomingNumber != null
						&& dao.find(incomingNumber, "1")) {
					TelecomManager telecom = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
					telecom.endCall();
				}
			}
		};
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky, so the system recreates the service, and with it the listener, after killing it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		dao.close();
		super.onDestroy();
	}
}
