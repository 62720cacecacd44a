/*
 * Stand-in for the Huawei HMS push SDK (com.huawei.hms.push), which no registry serves: a push
 * service base class and the data message it receives. Nothing connects to HMS here; a push host
 * can build a RemoteMessage and hand it to the service.
 */
package com.huawei.hms.push;

import java.util.HashMap;
import java.util.Map;

/** A data message: its key/value pairs. */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }
}
