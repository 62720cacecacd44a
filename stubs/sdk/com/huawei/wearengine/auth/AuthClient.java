/*
 * Stand-in for the Huawei wearable SDK (com.huawei.wearengine), which no registry serves: one
 * bonded, connected watch with the peer app installed. Permissions are granted, pings answer, and
 * each message sent is recorded (P2pClient.sentPayloads()) and reported as delivered.
 */
package com.huawei.wearengine.auth;

import com.huawei.hmf.tasks.Task;

import java.util.Arrays;

/** Every permission is granted. */
public class AuthClient {
    public AuthClient() {
    }

    /** One entry per permission asked, true when granted. */
    public Task<Boolean[]> checkPermissions(Permission[] permissions) {
        Boolean[] granted = new Boolean[permissions.length];
        Arrays.fill(granted, Boolean.TRUE);
        return Task.forResult(granted);
    }

    /** The user accepts: the callback gets the permissions asked for. */
    public Task<Void> requestPermission(AuthCallback callback, Permission... permissions) {
        callback.onOk(permissions);
        return Task.forResult(null);
    }
}
