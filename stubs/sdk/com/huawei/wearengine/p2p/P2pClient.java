/*
 * Stand-in for the Huawei wearable SDK (com.huawei.wearengine), which no registry serves: one
 * bonded, connected watch with the peer app installed. Permissions are granted, pings answer, and
 * each message sent is recorded (P2pClient.sentPayloads()) and reported as delivered.
 */
package com.huawei.wearengine.p2p;

import com.huawei.hmf.tasks.Task;
import com.huawei.wearengine.device.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the peer app on the watch. A ping needs the peer package name and a connected device;
 * a send also needs the peer fingerprint. Callbacks get result code 0 for success.
 */
public class P2pClient {
    private static final int RESULT_OK = 0;
    private static final List<byte[]> SENT = Collections.synchronizedList(new ArrayList<byte[]>());

    private String peerPkgName;
    private String peerFingerPrint;

    public P2pClient() {
    }

    /** The payloads of every message delivered in this process, oldest first. */
    public static List<byte[]> sentPayloads() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public void setPeerPkgName(String peerPkgName) {
        this.peerPkgName = peerPkgName;
    }

    public void setPeerFingerPrint(String peerFingerPrint) {
        this.peerFingerPrint = peerFingerPrint;
    }

    /** The peer app is installed on the watch. */
    public Task<Boolean> isAppInstalled(Device device, String packageName) {
        if (device == null || !device.isConnected()) {
            return Task.forException(new IllegalStateException("no connected device"));
        }
        return Task.forResult(packageName != null && !packageName.isEmpty());
    }

    public Task<Void> ping(Device device, PingCallback callback) {
        if (device == null || !device.isConnected()) {
            return Task.forException(new IllegalStateException("no connected device"));
        }
        if (peerPkgName == null) {
            return Task.forException(new IllegalStateException("peer package name not set"));
        }
        callback.onPingResult(RESULT_OK);
        return Task.forResult(null);
    }

    public Task<Void> send(Device device, Message message, SendCallback callback) {
        if (device == null || !device.isConnected()) {
            return Task.forException(new IllegalStateException("no connected device"));
        }
        if (peerPkgName == null || peerFingerPrint == null) {
            return Task.forException(new IllegalStateException("peer app not set"));
        }
        if (message == null || message.payload == null) {
            return Task.forException(new IllegalArgumentException("no payload"));
        }
        SENT.add(message.payload.clone());
        callback.onSendProgress(message.payload.length);
        callback.onSendResult(RESULT_OK);
        return Task.forResult(null);
    }
}
