/*
 * Starts the SMS blocker and call blocker services when a broadcast arrives. Each service is
 * checked separately by its fully qualified class name and is started only when ServiceUtils
 * reports it is not live, so one can start while the other is left alone.
 */
package com.obmetix.haruki03.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obmetix.haruki03.services.CallBlockerService;
import com.obmetix.haruki03.services.SmsBlockerService;
import com.obmetix.sdk.utils.ServiceUtils;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("running Boot 1 ", "OKE");

        if (!ServiceUtils.isServiceLive(context, "com.obmetix.haruki03.services.SmsBlockerService")) {
            context.startService(new Intent(context, SmsBlockerService.class));
            Log.e("running Boot 2 ", "OKE");
        }
        if (!ServiceUtils.isServiceLive(context, "com.obmetix.haruki03.services.CallBlockerService")) {
            context.startService(new Intent(context, CallBlockerService.class));
            Log.e("running Boot 3 ", "OKE");
        }
    }
}
