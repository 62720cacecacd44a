/*
 * Stand-in for the Huawei HMS push SDK (com.huawei.hms.push), which no registry serves: a push
 * service base class and the data message it receives. Nothing connects to HMS here; a push host
 * can build a RemoteMessage and hand it to the service.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class HmsMessageService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
