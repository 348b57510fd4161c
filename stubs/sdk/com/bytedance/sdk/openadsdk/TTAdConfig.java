// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

/** The start-up settings, as given to {@link TTAdSdk#init}. */
public class TTAdConfig {
    public final String appId;
    public final String appName;
    public final boolean debug;

    private TTAdConfig(Builder b) {
        appId = b.appId;
        appName = b.appName;
        debug = b.debug;
    }

    public static class Builder {
        private String appId = "";
        private String appName = "";
        private boolean debug;

        public Builder appId(String id) { appId = id; return this; }
        public Builder appName(String name) { appName = name; return this; }
        public Builder debug(boolean on) { debug = on; return this; }
        // Video views, notifications, lock screen pages, downloads and processes are not the stand-in's concern.
        public Builder useTextureView(boolean on) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder allowShowNotify(boolean on) { return this; }
        public Builder allowShowPageWhenScreenLock(boolean on) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder supportMultiProcess(boolean on) { return this; }

        public TTAdConfig build() { return new TTAdConfig(this); }
    }
}
