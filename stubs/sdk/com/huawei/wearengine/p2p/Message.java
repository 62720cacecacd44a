/*
 * Stand-in for the Huawei wearable SDK (com.huawei.wearengine), which no registry serves: one
 * bonded, connected watch with the peer app installed. Permissions are granted, pings answer, and
 * each message sent is recorded (P2pClient.sentPayloads()) and reported as delivered.
 */
package com.huawei.wearengine.p2p;

public class Message {
    final byte[] payload;

    private Message(byte[] payload) {
        this.payload = payload;
    }

    public static class Builder {
        private byte[] payload;

        public Builder setPayload(byte[] payload) {
            this.payload = payload == null ? null : payload.clone();
            return this;
        }

        public Message build() {
            return new Message(payload);
        }
    }
}
