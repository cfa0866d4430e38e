/*
 * Holds one node's fixed base path next to probe results that setters replace whole; the class
 * adds nothing up itself, so a caller passes in the new totals.
 */
package com.dalletor.jimsdk.dynamic.model;

/**
 * One HTTP node of the enterprise and what its probes found so far: the counts add up over rounds.
 */
public class NodeModel {
    private final String basePath;
    /**
     * Replaced whole by setSuccessCount, so a caller adding a round passes the old count plus the
     * new successes.
     */
    private int successCount;
    private long totalTime;
    /**
     * IDNodeCacheManage.getBestNode reads this flag: a first-ranked node is returned only when it
     * is true.
     */
    private boolean available;

    public NodeModel(String basePath) {
        this.basePath = basePath;
    }

    public String getBasePath() {
        return basePath;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public String toString() {
        return "NodeModel{basePath='" + basePath + "', successCount=" + successCount + ", totalTime=" + totalTime
                + ", available=" + available + '}';
    }
}
