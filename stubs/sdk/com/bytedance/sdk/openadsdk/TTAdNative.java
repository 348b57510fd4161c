// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads ads without a network: a slot with a code id answers with an ad on the main thread, a slot without one, or a
 * load before TTAdSdk.init, answers the listener's onError.
 */
public class TTAdNative {
    public static final int ERROR_NO_CODE_ID = 40001, ERROR_NOT_STARTED = 40002;
    static final String NO_CODE_ID = "code id is empty", NOT_STARTED = "sdk not started";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        main.post(() -> {
            if (failed(slot, listener::onError)) return;
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    /** The stand-in answers at once, well within any timeout. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        main.post(() -> {
            if (!failed(slot, listener::onError)) listener.onSplashAdLoad(new TTSplashAd(context));
        });
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener) {
        main.post(() -> {
            if (failed(slot, listener::onError)) return;
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                ads.add(new TTNativeExpressAd(context, slot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /** Answers onError for a slot without a code id or an SDK not started; true if it did. */
    private static boolean failed(AdSlot slot, ErrorListener onError) {
        if (!TTAdSdk.isStarted()) onError.onError(ERROR_NOT_STARTED, NOT_STARTED);
        else if (TextUtils.isEmpty(slot.getCodeId())) onError.onError(ERROR_NO_CODE_ID, NO_CODE_ID);
        else return false;
        return true;
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
