/*
 * Stand-in for the Huawei wearable SDK (com.huawei.wearengine), which no registry serves: one
 * bonded, connected watch with the peer app installed. Permissions are granted, pings answer, and
 * each message sent is recorded (P2pClient.sentPayloads()) and reported as delivered.
 */
package com.huawei.wearengine.monitor;

import com.huawei.hmf.tasks.Task;
import com.huawei.wearengine.device.Device;

/**
 * Queries answer the watch's state: connection 1 when connected, else 0; sport 0 (no workout).
 * Nothing on the watch changes here, so registered listeners are never called.
 */
public class MonitorClient {
    public MonitorClient() {
    }

    public Task<MonitorData> query(Device device, MonitorItem item) {
        if (device == null) {
            return Task.forException(new IllegalArgumentException("no device"));
        }
        boolean connection = item == MonitorItem.MONITOR_ITEM_CONNECTION;
        return Task.forResult(new MonitorData(connection && device.isConnected() ? 1 : 0));
    }

    public Task<Void> register(Device device, MonitorItem item, MonitorListener listener) {
        if (device == null) {
            return Task.forException(new IllegalArgumentException("no device"));
        }
        return Task.forResult(null);
    }
}
