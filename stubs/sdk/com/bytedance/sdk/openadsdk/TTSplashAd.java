// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * A splash ad: a plain "AD" view. Once a listener is set it hears, on the main thread, that the ad showed and then
 * that its time is over; a click on the view is reported as a click.
 */
public class TTSplashAd {
    public static final int INTERACTION_NONE = 0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextView view;

    TTSplashAd(Context context) {
        view = new TextView(context);
        view.setText("AD");
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener l) {
        view.setOnClickListener(v -> l.onAdClicked(v, INTERACTION_NONE));
        main.post(() -> l.onAdShow(view, INTERACTION_NONE));
        main.post(l::onAdTimeOver);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
