// Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: only the members this app calls.
package com.qq.e.comm.managers.setting;

/** Settings that hold for every ad request. */
public final class GlobalSetting {
    private static int channel;

    private GlobalSetting() {
    }

    public static void setChannel(int value) {
        channel = value;
    }

    public static int getChannel() {
        return channel;
    }
}
