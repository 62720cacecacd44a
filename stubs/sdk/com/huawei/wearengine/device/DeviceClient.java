/*
 * Stand-in for the Huawei wearable SDK (com.huawei.wearengine), which no registry serves: one
 * bonded, connected watch with the peer app installed. Permissions are granted, pings answer, and
 * each message sent is recorded (P2pClient.sentPayloads()) and reported as delivered.
 */
package com.huawei.wearengine.device;

import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class DeviceClient {
    private static final Device WATCH = new Device("Watch", true);

    public DeviceClient() {
    }

    public Task<Boolean> hasAvailableDevices() {
        return Task.forResult(WATCH.isConnected());
    }

    /** A fresh list each call, holding the one bonded watch. */
    public Task<List<Device>> getAllBondedDevices() {
        List<Device> devices = new ArrayList<>();
        devices.add(WATCH);
        return Task.forResult(devices);
    }
}
