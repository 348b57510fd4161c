// Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: only the members this app calls.
package com.qq.e.comm.util;

/** Why an ad could not be loaded or shown. */
public class AdError {
    public static final int NO_POS_ID = 4001;
    public static final int NOT_READY = 4002;
    public static final int NOT_STARTED = 4003;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
