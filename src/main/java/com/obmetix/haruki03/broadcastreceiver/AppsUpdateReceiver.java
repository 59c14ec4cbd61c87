/*
 * Watches package broadcasts and, when any package other than one hard-coded name is removed,
 * stores its name in the static nameApp. If the scan-result dialog object exists, it also drops
 * the matching entries from the scan result data and refreshes that dialog's adapter. Other
 * actions are ignored apart from logging.
 */
package com.obmetix.haruki03.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obmetix.haruki03.adapters.ScanResultAdapter;
import com.obmetix.haruki03.dialogs.DialogScanResult;

public class AppsUpdateReceiver extends BroadcastReceiver {

    /**
     * Name of the last removed package seen by any receiver instance; static, so it outlives the
     * short-lived receiver object.
     */
    public static String nameApp;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Package broadcasts carry data like "package:com.foo.bar", so cutting the 8-character
        // "package:" prefix leaves "com.foo.bar".
        String name = intent.getDataString().substring(8);
        Log.e("info", "" + intent.getData());
        Log.e("info", name);
        if (!name.equals("com.obmetix.haruki02")) {
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                nameApp = name;
                if (DialogScanResult.mDialog != null) {
                    for (int i = 0; i < DialogScanResult.listResult.size(); i++) {
                        // Entries are matched by the package name each scan result holds, and the
                        // entry at the same index is removed from the adapter's data.
                        if (name.equals(DialogScanResult.listResult.get(i).getStrPackPer())) {
                            ScanResultAdapter.dataScanResult.remove(i);
                            DialogScanResult.adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
