// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Entry point: keeps the configuration given at start-up and hands out the one ad manager. */
public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** Ads load only once init was given an app id. */
    static boolean isStarted() {
        return config != null && config.appId != null && !config.appId.isEmpty();
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
