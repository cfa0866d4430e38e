package com.dalletor.jimsdk.dynamic;

import com.dalletor.jimsdk.dynamic.cache.IDNodeCacheManage;
import com.dalletor.jimsdk.dynamic.model.NodeModel;
import com.dalletor.jimsdk.dynamic.thread.pool.ThreadPool;
import com.drasano.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the enterprise's HTTP nodes ranked: every interval seconds a round probes them all off the
 * main thread, and refresh() takes the best one from the ranking. Starting again for a new boot
 * replaces the running task; an interval of 0 or less probes once.
 */
public class IDNodeCache {
    private static final int MAX_THREADS = 4;
    private static final IDNodeCache INSTANCE = new IDNodeCache();

    private ScheduledExecutorService scheduler;
    private ThreadPool threadPool;
    private IDNodeCacheManage cacheManage;
    private volatile String bestNode;

    public static IDNodeCache getInstance() {
        return INSTANCE;
    }

    public synchronized void startRefreshTask(String enterpriseNo, List<String> nodes, long interval) {
        stop();
        List<NodeModel> models = new ArrayList<>();
        for (String node : nodes) {
            models.add(new NodeModel(node));
        }
        bestNode = null;
        cacheManage = new IDNodeCacheManage();
        ThreadPool pool = new ThreadPool(Math.max(1, Math.min(MAX_THREADS, models.size())), cacheManage);
        threadPool = pool;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        Runnable round = () -> pool.executeRound(models);
        if (interval > 0) {
            scheduler.scheduleWithFixedDelay(round, 0, interval, TimeUnit.SECONDS);
        } else {
            scheduler.execute(round);
        }
        Logger.logWithTag("IDNodeCache", "refresh task started, enterprise= " + enterpriseNo + ", nodes= " + nodes);
    }

    private void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            threadPool.executor.shutdownNow();
        }
    }

    /** Takes the best node of the latest ranking. */
    public void refresh() {
        IDNodeCacheManage manage = cacheManage;
        NodeModel best = manage == null ? null : manage.getBestNode();
        bestNode = best == null ? null : best.getBasePath();
    }

    /** The best node's base path, or null while none answered. */
    public String getBestNode() {
        return bestNode;
    }
}
