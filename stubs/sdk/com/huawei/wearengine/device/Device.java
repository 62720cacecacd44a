/*
 * Stand-in for the Huawei wearable SDK (com.huawei.wearengine), which no registry serves: one
 * bonded, connected watch with the peer app installed. Permissions are granted, pings answer, and
 * each message sent is recorded (P2pClient.sentPayloads()) and reported as delivered.
 */
package com.huawei.wearengine.device;

public class Device {
    private final String name;
    private final boolean connected;

    Device(String name, boolean connected) {
        this.name = name;
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        return "Device[" + name + (connected ? ", connected]" : "]");
    }
}
