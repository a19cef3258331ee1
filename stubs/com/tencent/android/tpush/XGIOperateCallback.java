package com.tencent.android.tpush;

/**
 * Plain stand-in for the XG push service's operation callback (there is no push server here).
 */
public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
