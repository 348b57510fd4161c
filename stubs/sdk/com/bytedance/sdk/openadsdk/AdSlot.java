// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

/** What an ad request asks for: the code id (ad placement), user, extras and the size of express views. */
public class AdSlot {
    private final Builder b;

    private AdSlot(Builder b) {
        this.b = b;
    }

    public String getCodeId() { return b.codeId; }
    public String getUserID() { return b.userId; }
    public String getMediaExtra() { return b.mediaExtra; }
    public int getAdCount() { return b.adCount; }
    public float getExpressViewAcceptedWidth() { return b.expressWidth; }
    public float getExpressViewAcceptedHeight() { return b.expressHeight; }

    public static class Builder {
        private String codeId = "";
        private String userId;
        private String mediaExtra;
        private int adCount = 1;
        private float expressWidth;
        private float expressHeight;

        public Builder setCodeId(String id) { codeId = id; return this; }
        public Builder setUserID(String id) { userId = id; return this; }
        public Builder setMediaExtra(String extra) { mediaExtra = extra; return this; }
        public Builder setAdCount(int count) { adCount = count; return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { expressWidth = width; expressHeight = height; return this; }
        // The stand-in's ads are one plain view: deep links, image sizes and orientation change nothing.
        public Builder setSupportDeepLink(boolean on) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setOrientation(int orientation) { return this; }

        public AdSlot build() { return new AdSlot(this); }
    }
}
