// Stand-in for the ezy.sdk3rd.social sign-in/pay/share library (not served by any registry): only the members this app calls.
package ezy.sdk3rd.social.sdk;

import android.app.Activity;

/** The answer of a pay or share request: onStarted, then onSucceed or onFailed, then onCompleted. */
public interface OnCallback<T> {
    void onStarted(Activity activity);

    void onSucceed(Activity activity, T result);

    void onFailed(Activity activity, int code, String message);

    void onCompleted(Activity activity);
}
