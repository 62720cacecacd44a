/*
 * Stand-in for the Huawei wearable SDK (com.huawei.wearengine), which no registry serves: one
 * bonded, connected watch with the peer app installed. Permissions are granted, pings answer, and
 * each message sent is recorded (P2pClient.sentPayloads()) and reported as delivered.
 */
package com.huawei.wearengine;

import android.content.Context;

import com.huawei.wearengine.auth.AuthClient;
import com.huawei.wearengine.device.DeviceClient;
import com.huawei.wearengine.monitor.MonitorClient;
import com.huawei.wearengine.p2p.P2pClient;

public final class HiWear {
    private HiWear() {
    }

    public static DeviceClient getDeviceClient(Context context) {
        return new DeviceClient();
    }

    public static AuthClient getAuthClient(Context context) {
        return new AuthClient();
    }

    public static MonitorClient getMonitorClient(Context context) {
        return new MonitorClient();
    }

    public static P2pClient getP2pClient(Context context) {
        return new P2pClient();
    }
}
