/*
 * Receives the outcome of preprocessing one message, either success with the message or failure
 * with its cause.
 */
package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

public interface PreprocessingCallback {

    /**
     * 预处理成功回调
     */
    void onSuccess(MsgBean message);

    /**
     * 预处理失败回调
     */
    void onFailure(MsgBean message, Throwable throwable);
}
