// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * An express (feed or banner) ad: render() hands a plain "AD" view to onRenderSuccess on the main thread. A long press
 * on the view stands for the ad's dislike menu with its first reason chosen.
 */
public class TTNativeExpressAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener l) {
        listener = l;
    }

    /** The ad is not an app download, so the listener only hears that no download is going on. */
    public void setDownloadListener(TTAppDownloadListener l) {
        l.onIdle();
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    /** A single ad: nothing to rotate. */
    public void setSlideIntervalTime(int millis) {
    }

    public void render() {
        main.post(() -> {
            if (listener == null) return;
            TextView view = new TextView(context);
            view.setText("AD");
            view.setOnLongClickListener(v -> {
                if (dislike == null) return false;
                dislike.onShow();
                dislike.onSelected(0, "不感兴趣", false);
                return true;
            });
            listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
