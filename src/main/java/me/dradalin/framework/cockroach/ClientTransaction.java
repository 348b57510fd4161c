/*
 * Holds one method, getActivityToken, which always returns null.
 */
package me.dradalin.framework.cockroach;

import android.os.IBinder;

public class ClientTransaction {

    public IBinder getActivityToken() {
        return null;
    }

}
