// Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: only the members this app calls.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * A banner: loadAD shows a plain "AD" view inside this view; the listener hears, on the main thread, receive then
 * exposure. An empty position id or a load before GDTADManager.initWith answers onNoAD.
 */
public class UnifiedBannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            AdError error = TextUtils.isEmpty(GDTADManager.getInstance().getAppId())
                    ? new AdError(AdError.NOT_STARTED, "sdk not started")
                    : TextUtils.isEmpty(posId) ? new AdError(AdError.NO_POS_ID, "position id is empty") : null;
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            TextView view = new TextView(getContext());
            view.setText("AD");
            removeAllViews();
            addView(view);
            listener.onADReceive();
            listener.onADExposure();
        });
    }
}
