/*
 * Stand-in for the Huawei wearable SDK (com.huawei.wearengine), which no registry serves: one
 * bonded, connected watch with the peer app installed. Permissions are granted, pings answer, and
 * each message sent is recorded (P2pClient.sentPayloads()) and reported as delivered.
 */
package com.huawei.wearengine.auth;

public interface AuthCallback {
    void onOk(Permission[] permissions);

    void onCancel();
}
