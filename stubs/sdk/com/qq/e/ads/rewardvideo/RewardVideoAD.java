// Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: only the members this app calls.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A reward video loaded without a network: a non-empty position id loads (onADLoad, onVideoCached), an empty one
 * or a load before GDTADManager.initWith answers onError. Showing it plays nothing: the listener hears, on the main
 * thread, show, exposure, video complete, reward, then close.
 */
public class RewardVideoAD {
    /** How long a loaded ad stays valid. */
    public static final long VALID_MILLIS = 30 * 60 * 1000L;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private final RewardVideoADListener listener;
    private final Map<String, Object> exts = new HashMap<>();
    private ServerSideVerificationOptions options;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** The app id is the one given to GDTADManager; the stand-in plays no sound either way. */
    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this(context, posId, listener);
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAD() {
        main.post(() -> {
            AdError error = TextUtils.isEmpty(GDTADManager.getInstance().getAppId())
                    ? new AdError(AdError.NOT_STARTED, "sdk not started")
                    : TextUtils.isEmpty(posId) ? new AdError(AdError.NO_POS_ID, "position id is empty") : null;
            if (error != null) {
                listener.onError(error);
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
            shown = false;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        if (checkValidity() != Validity.VALID) {
            main.post(() -> listener.onError(new AdError(AdError.NOT_READY, checkValidity().getMessage())));
            return;
        }
        shown = true;
        Map<String, Object> reward = new HashMap<>();
        reward.put("transId", UUID.randomUUID().toString());
        if (options != null) {
            reward.put("userId", options.getUserId());
            reward.put("customData", options.getCustomData());
        }
        main.post(listener::onADShow);
        main.post(listener::onADExpose);
        main.post(listener::onVideoComplete);
        main.post(() -> listener.onReward(reward));
        main.post(listener::onADClose);
    }

    public Validity checkValidity() {
        if (expireTimestamp == 0) return Validity.NOT_LOADED;
        if (shown) return Validity.SHOWN;
        return SystemClock.elapsedRealtime() < expireTimestamp ? Validity.VALID : Validity.EXPIRED;
    }

    /** Extra facts of the loaded ad (none for the stand-in's ad). */
    public Map<String, Object> getExts() {
        return exts;
    }

    /** elapsedRealtime at which the loaded ad stops being valid. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    /** The stand-in's ads carry no price: -1. */
    public int getEcpm() {
        return -1;
    }

    public String getEcpmLevel() {
        return "";
    }

    public enum Validity {
        VALID("valid"), NOT_LOADED("not loaded"), SHOWN("already shown"), EXPIRED("expired");

        private final String message;

        Validity(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
