/*
 * Reports whether a service with a given class name appears among the services the ActivityManager
 * lists as running.
 */
package com.obmetix.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {
    public static boolean isServiceLive(Context cContext, String sNameService) {
        ActivityManager manager = (ActivityManager) cContext.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 entries come back, so a matching service beyond that cap is reported as not
        // running.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo service : services) {
            String str = service.service.getClassName();
            // Compares against the fully qualified class name of each running service component.
            if (sNameService.equals(str)) {
                return true;
            }

        }
        return false;
    }
}
