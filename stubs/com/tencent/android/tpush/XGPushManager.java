package com.tencent.android.tpush;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Plain stand-in for the XG push service's manager (there is no push server here). registerPush
 * fails for an empty account and otherwise succeeds at once with a token made on this device;
 * messages arrive as broadcasts to XGPushBaseReceiver.
 */
public class XGPushManager {

    private static XGPushNotificationBuilder sDefaultBuilder;
    private static String sToken;

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (TextUtils.isEmpty(account)) {
            callback.onFail(account, -1, "account is empty");
            return;
        }
        if (sToken == null) {
            sToken = UUID.randomUUID().toString();
        }
        callback.onSuccess(sToken, 0);
    }

    public static XGPushNotificationBuilder getDefaultNotificationBuilder(Context context) {
        if (sDefaultBuilder == null) {
            sDefaultBuilder = new XGPushNotificationBuilder();
        }
        return sDefaultBuilder;
    }

    public static void setDefaultNotificationBuilder(Context context, XGPushNotificationBuilder builder) {
        sDefaultBuilder = builder;
    }
}
