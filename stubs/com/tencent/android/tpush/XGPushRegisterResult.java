package com.tencent.android.tpush;

/**
 * Plain stand-in for the XG push service's XGPushRegisterResult (there is no push server
 * here): an empty class, which the app only names in its receiver's callbacks.
 */
public class XGPushRegisterResult {
}
