/*
 * Stand-in for the Huawei HMS availability check (com.huawei.hms.api), which no registry serves:
 * it answers that HMS is not available on this device, so the app uses Firebase.
 */
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    /** Any code but 0 (ConnectionResult.SUCCESS, which the app compares with) means unavailable. */
    private static final int SERVICE_MISSING = 1;
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    private HuaweiApiAvailability() {
    }

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileNoticeAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
