/*
 * Picks one reachable server address from a node list by running RealCall health checks
 * concurrently. startRacing turns nodes into host/port pairs and returns a lone pair without
 * probing it. Otherwise it groups nodes by ascending sort value, and getFastest races one group at
 * a time, returning the first non-empty answer and falling through to the next group when none
 * answers. The shared executor is shut down after each group, so ensureExecutor must run before
 * each round of submissions.
 */
package com.owen.im.racing;

import android.text.TextUtils;

import com.owen.im.logger.SDKLogger;
import com.owen.im.racing.callbale.RealCall;
import com.owen.im.racing.model.Domain;
import com.owen.im.racing.model.NodeInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class RacingCache {

    /**
     * Volatile so the unlocked null check in getInstance sees a fully built object.
     */
    public volatile static RacingCache instance;
    public ExecutorService executor = Executors.newCachedThreadPool();
    public long startTime;

    public static Object lock = new Object();

    public static RacingCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RacingCache();
                }
            }
        }
        return instance;
    }

    public final String getFastestResult(List<List<Domain>> domainLists) {
        if (domainLists == null || domainLists.isEmpty()) {
            return "";
        }
        return getFastest(domainLists, 0);
    }

    /**
     * Recurses into index + 1 when no probe in the group succeeds, and returns the empty string
     * once index is past the last group; for example, [[A, B], [C]] with A and B failing returns
     * C's result.
     */
    public final String getFastest(List<List<Domain>> domainLists, int index) {
        // The previous group's race shut the executor down, and a shut-down executor rejects new
        // tasks, so it is recreated first.
        ensureExecutor();
        CompletionService<String> completionService = new ExecutorCompletionService<>(executor);
        int size = domainLists.size();
        if (index >= size) {
            return "";
        }
        List<Domain> domains = domainLists.get(index);
        try {
            for (Domain domain : domains) {
                completionService.submit(new RealCall(domain));
            }
        } catch (Exception e) {
            SDKLogger.e("getResultForFastestNormal: " + e.getLocalizedMessage());
        }
        String result = null;
        int taskIndex = 0;
        // A group without a parseable node submits nothing, so there is nothing to take.
        while (taskIndex < domains.size()) {
            ++taskIndex;
            try {
                // take blocks until any probe finishes, so the quickest healthy node is read
                // first.
                result = completionService.take().get();
                // Stops at the first non-empty result, or once as many results as domains have
                // been taken; shutdown lets probes that are still running finish.
                if (!TextUtils.isEmpty(result) || taskIndex >= domains.size()) {
                    executor.shutdown();
                    break;
                }
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                SDKLogger.e("getResultForFastestNormal: " + e.getLocalizedMessage());
                if (taskIndex >= domains.size()) {
                    executor.shutdownNow();
                    break;
                }
            }
        }
        // Null means no probe in this group succeeded, so the group with the next higher sort
        // value is tried.
        if (result == null) {
            return getFastest(domainLists, index + 1);
        }

        return result;
    }

    /**
     * Groups come out in ascending getSort order, and each group keeps input order; sorts 2, 1, 2
     * give [[the sort-1 node], [both sort-2 nodes]].
     */
    public final List<List<NodeInfo>> groupBySort(List<NodeInfo> nodeInfos) {
        // 分组
        Map<Integer, List<NodeInfo>> groupedNodes = nodeInfos.stream()
                .collect(Collectors.groupingBy(NodeInfo::getSort));

        // 转为有序的集合
        List<List<NodeInfo>> orderNodeInfos = groupedNodes.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());

        return orderNodeInfos;
    }

    public final void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
    }

    public final List<Domain> toDomains(List<NodeInfo> nodeInfos) {
        List<Domain> domains = new ArrayList<>();
        for (NodeInfo nodeInfo : nodeInfos) {
            String domain = nodeInfo.getIp();
            if (!domain.startsWith("http")) {
                domain = "http://" + domain;
            }
            try {
                URL url = new URL(domain);
                domains.add(new Domain(url.getHost(), String.valueOf(url.getPort())));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                SDKLogger.e("parseDomain: " + e.getLocalizedMessage());
            }
        }
        return domains;
    }

    public final List<List<Domain>> toDomainLists(List<List<NodeInfo>> nodeInfoList) {
        List<List<Domain>> domainLists = new ArrayList<>();
        for (List<NodeInfo> nodeInfos : nodeInfoList) {
            domainLists.add(toDomains(nodeInfos));
        }
        return domainLists;
    }

    public String startRacing(List<NodeInfo> nodeInfos) {
        startTime = System.currentTimeMillis();
        ensureExecutor();
        List<Domain> domains = toDomains(nodeInfos);
        // Counts parsed domains across all groups, so a single usable node is returned without any
        // health check.
        if (domains.size() == 1) {
            Domain domain = domains.get(0);
            return domain.getHost() + ":" + domain.getPort();
        }
        List<List<NodeInfo>> orderNodeInfos = groupBySort(nodeInfos);
        List<List<Domain>> domainLists = toDomainLists(orderNodeInfos);
        String result = getFastestResult(domainLists);
        SDKLogger.i("startRacing result: " + result);
        return result;
    }


}
