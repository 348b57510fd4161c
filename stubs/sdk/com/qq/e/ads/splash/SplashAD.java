// Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: only the members this app calls.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * A splash ad: fetchAndShowIn puts a plain "AD" view into the container; the listener hears, on the main thread,
 * loaded, present, exposure, then dismissed. An empty position id or a fetch before GDTADManager.initWith answers
 * onNoAD. A click on the view is reported.
 */
public class SplashAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String posId;
    private final SplashADListener listener;

    /** The stand-in answers at once, so the fetch delay never runs out. */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        AdError error = TextUtils.isEmpty(GDTADManager.getInstance().getAppId())
                ? new AdError(AdError.NOT_STARTED, "sdk not started")
                : TextUtils.isEmpty(posId) ? new AdError(AdError.NO_POS_ID, "position id is empty") : null;
        if (error != null) {
            main.post(() -> listener.onNoAD(error));
            return;
        }
        TextView view = new TextView(context);
        view.setText("AD");
        view.setOnClickListener(v -> listener.onADClicked());
        container.removeAllViews();
        container.addView(view);
        main.post(() -> listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L));
        main.post(listener::onADPresent);
        main.post(listener::onADExposure);
        main.post(listener::onADDismissed);
    }
}
