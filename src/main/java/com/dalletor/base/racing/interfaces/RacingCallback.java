package com.dalletor.base.racing.interfaces;

import com.dalletor.base.racing.models.BootErrorInfo;
import com.dalletor.jimsdk.model.BootInfo;

import java.util.List;

/**
 * 竞速结果回调接口
 */
public interface RacingCallback {
    /**
     * Receives a BootInfo, the per-URL test results and the error message of the run ("" when none).
     */
    void onResult(BootInfo bootInfo, List<BootErrorInfo> bootErrorInfoList, String errorMessage);
}
