package com.tencent.android.tpush;

/**
 * Plain stand-in for the XG push service's notification builder (there is no push server here):
 * it only keeps the small icon the app sets.
 */
public class XGPushNotificationBuilder {

    private int smallIcon;

    public XGPushNotificationBuilder setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }
}
