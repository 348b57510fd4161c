// Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: only the members this app calls.
package com.qq.e.ads.rewardvideo;

/** The user and custom data a reward is credited with. */
public class ServerSideVerificationOptions {
    private final String userId;
    private final String customData;

    private ServerSideVerificationOptions(Builder b) {
        userId = b.userId;
        customData = b.customData;
    }

    public String getUserId() {
        return userId;
    }

    public String getCustomData() {
        return customData;
    }

    public static class Builder {
        private String userId;
        private String customData;

        public Builder setUserId(String id) { userId = id; return this; }
        public Builder setCustomData(String data) { customData = data; return this; }

        public ServerSideVerificationOptions build() { return new ServerSideVerificationOptions(this); }
    }
}
