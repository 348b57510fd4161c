// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    /** Ad loaders answer on the main thread; the context gives the views of the ads they make. */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The stand-in fetches nothing over the network and reads no device data, so it needs no permission. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
