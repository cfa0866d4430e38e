/*
 * Applies the same ordering as the HTTP comparator to TCP results: success first, then shorter
 * elapsed time, then larger index, while failures are ordered among themselves by larger index
 * only.
 */
package com.dalletor.base.racing.enterprise.sort;

import com.dalletor.base.racing.models.BootErrorInfo;

import java.util.Comparator;

/**
 * TCP节点竞速结果比较器
 * 定义TCP节点竞速结果的排序规则：成功优先 >
 * 耗时少优先 > index大的优先; 失败的 > index大的优先
 */
public class TcpNodeRacingResultComparator implements Comparator<BootErrorInfo> {

    @Override
    public int compare(BootErrorInfo resultA, BootErrorInfo resultB) {

        // TCP排序逻辑
        if (!resultA.isSuccess() && resultB.isSuccess()) {
            return 1;
        }
        if (resultA.isSuccess() && !resultB.isSuccess()) {
            return -1;
        }
        if (resultA.isSuccess() && resultB.isSuccess()) {
            int elapsedTimeCompare = Long.compare(resultA.getElapsedTime(), resultB.getElapsedTime());
            if (elapsedTimeCompare != 0) {
                return elapsedTimeCompare;
            }
            return Integer.compare(resultB.getIndex(), resultA.getIndex());
        }
        // Reached only when both results failed; elapsed time is ignored here, so failures with
        // indexes 2 and 5 sort as 5, 2.
        return Integer.compare(resultB.getIndex(), resultA.getIndex());
    }
}
