/*
 * Resolves a company id into boot information by racing network endpoints and keeps the system
 * config refreshed afterwards. startRacing runs on an IO thread and works in three stages. First,
 * fetchOssInfo builds navpoint URLs from the navpoint host and the buckets, races OssInfoCall
 * against them, and switches buckets through BucketResolver and retries when that fails. Next, the
 * HTTP endpoints, grouped by sort, are raced with ConfigInfoCall. Last, the TCP endpoints are
 * raced the same way with TcpCall. Every attempt is collected as a BootErrorInfo and handed to the
 * callback on the main thread with errorMessage. The singleton shares mOssAddressList, errorCount
 * and executorService; the pool is shut down after each winning race and recreated by
 * ensureExecutorService. A separate timer pulls the system config every five minutes.
 */
package com.dalletor.base.racing.enterprise;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.dalletor.base.R;
import com.dalletor.base.http.api.GroupActiveConfigurationApi;
import com.dalletor.base.http.api.UserRoleAuthorityApi;
import com.dalletor.base.racing.enterprise.sort.HttpNodeRacingResultComparator;
import com.dalletor.base.racing.enterprise.sort.TcpNodeRacingResultComparator;
import com.dalletor.base.racing.interfaces.RacingCallback;
import com.dalletor.base.racing.models.BootErrorInfo;
import com.dalletor.base.racing.models.NodeType;
import com.dalletor.base.racing.models.UrlTraceBean;
import com.dalletor.base.utils.GsonUtils;
import com.dalletor.base.utils.LiveDataBus;
import com.dalletor.base.utils.SpManager;
import com.dalletor.base.utils.ThirdPartHttpsUtil;
import com.dalletor.jimsdk.http.HttpEngine;
import com.dalletor.jimsdk.http.HttpListener;
import com.dalletor.jimsdk.http.SimpleHttpCallback;
import com.dalletor.jimsdk.http.core.HttpData;
import com.dalletor.jimsdk.http.model.LoginModel;
import com.dalletor.jimsdk.model.BootInfo;
import com.dalletor.jimsdk.model.ConfigInfo;
import com.dalletor.jimsdk.model.OssInfo;
import com.dalletor.jimsdk.race.model.NodeInfo;
import com.dalletor.jimsdk.utils.HttpsManager;
import com.dalletor.jimsdk.utils.LoggerUploadUtil;
import com.drasano.LoganHelper;
import com.drasano.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class EnterpriseManager {
    /**
     * Double-checked locking singleton; volatile makes the instance written inside the
     * synchronized block visible to threads that read it outside the lock.
     */
    public static volatile EnterpriseManager instance;
    /**
     * Navpoint URLs raced by getFastestNodeOssInfo; cleared and rebuilt by buildNavpointUrls on
     * every resolveOssInfo call.
     */
    public List<String> mOssAddressList = new ArrayList<>();
    /**
     * Created only in restartConfigTimer; startConfigTimer dereferences it, so restartConfigTimer
     * must run first.
     */
    public ScheduledExecutorService scheduledExecutor;
    /**
     * Pool for the racing calls; cancelFutures shuts it down after a winner, so each race calls
     * ensureExecutorService first to get a live pool.
     */
    public ExecutorService executorService = Executors.newCachedThreadPool();
    public int maxErrorCount = 5;
    /**
     * Incremented in startRacing each time no usable OssInfo is found and compared with
     * maxErrorCount in retryOssInfoSync to choose the message, so the limit counts failures across
     * racing runs.
     */
    public int errorCount = 0;
    /**
     * Text passed to the RacingCallback; reset at the start of startRacing and set by the retry
     * and failure paths.
     */
    public String errorMessage = "";

    public static EnterpriseManager getInstance() {
        if (instance == null) {
            synchronized (EnterpriseManager.class) {
                if (instance == null) {
                    instance = new EnterpriseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Serialises the attempt list to JSON and sets it on the "getBootInfoStatus" bus channel;
     * because it uses setValue, callers post it through ThreadUtils.runOnUiThread.
     */
    public static void publishHttpBootInfo(List<BootErrorInfo> bootErrorInfoList) {
        LiveDataBus.get().with("getBootInfoStatus")
                .setValue(GsonUtils.getGson().toJson(bootErrorInfoList));
    }

    /**
     * Same channel and payload as the HTTP variant, so observers receive HTTP and TCP results the
     * same way.
     */
    public static void publishTcpBootInfo(List<BootErrorInfo> bootErrorInfoList) {
        LiveDataBus.get().with("getBootInfoStatus")
                .setValue(GsonUtils.getGson().toJson(bootErrorInfoList));
    }

    /**
     * Runs on the timer thread: fetches the config from the given host, stores it in the persisted
     * BootInfo and, if a user is logged in, refreshes role authority and group activity
     * configuration. Exceptions are caught and printed here because scheduleWithFixedDelay stops
     * all later runs once a task throws.
     */
    private void pullSystemConfig(String host, @NodeType String nodeType) {
        try {
            ConfigInfoCall pullCall = new ConfigInfoCall(new UrlTraceBean(host, nodeType));

            // Called directly rather than through the executor, so the timer thread blocks until
            // the request finishes.
            BootErrorInfo pullCallResult = pullCall.call();
            if (pullCallResult != null && pullCallResult.getData() != null) {
                if (pullCallResult.getData().getConfigInfo() != null) {
                    SpManager.getInstance().setGroupMessageInterval(pullCallResult.getData().getConfigInfo().getGroupMessageInterval());

                    BootInfo bootInfo = SpManager.getInstance().getBootInfo();
                    // Starts as true so a stored BootInfo with no previous config counts as a
                    // tenant change.
                    boolean tenantCodeChanged = true;
                    if (bootInfo.getConfigInfo() != null && pullCallResult.getData().getConfigInfo() != null) {
                        String oldTenantCode = bootInfo.getConfigInfo().getTenantCode();
                        String newTenantCode = pullCallResult.getData().getConfigInfo().getTenantCode();
                        // Objects.equals treats two null codes as equal: null to null is no
                        // change, while null to a value is a change.
                        tenantCodeChanged = !Objects.equals(oldTenantCode, newTenantCode);
                    }
                    bootInfo.setConfigInfo(pullCallResult.getData().getConfigInfo());
                    SpManager.getInstance().setBootInfo(bootInfo);
                    // Released only after setBootInfo, so the saved config already carries the new
                    // tenant code when the engine is released.
                    if (tenantCodeChanged) {
                        HttpEngine.release();
                    }
                }
            }
            // Both follow-up requests are skipped when no login model or an empty user UID is
            // stored.
            LoginModel loginModel = SpManager.getInstance().getLoginModel();
            if (loginModel != null && !TextUtils.isEmpty(loginModel.getUserUID())) {
                HttpEngine.requestPostApp(new UserRoleAuthorityApi().setUserUid(loginModel.getUserUID()),
                        new SimpleHttpCallback<HttpData<UserRoleAuthorityApi.UserRoleAuthorityBean>>(new HttpListener<>()) {
                            @Override
                            public void onSucceed(HttpData<UserRoleAuthorityApi.UserRoleAuthorityBean> data) {
                                if (data != null && data.getData() != null) {
                                    //群成员身份
                                    SpManager.getInstance().setUserRoleAuthority(data.getData());
                                    // Both events carry an empty string; observers only get a
                                    // signal that role authority was refreshed.
                                    LiveDataBus.get().with("updateChatUpFile").setValue("");
                                    LiveDataBus.get().with("showTeam").setValue("");
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                LoggerUploadUtil.upload(e);
                            }
                        });

                HttpEngine.requestGetApp(new GroupActiveConfigurationApi(),
                        new SimpleHttpCallback<HttpData<GroupActiveConfigurationApi.Result>>(new HttpListener<>()) {
                            @Override
                            public void onSucceed(HttpData<GroupActiveConfigurationApi.Result> data) {
                                if (data != null) {
                                    if (data.getData() != null) {
                                        GroupActiveConfigurationApi.Result configurationBean = data.getData();
                                        SpManager.getInstance().setGroupActiveConfiguration(configurationBean);
                                    }
                                }
                            }

                            // Failures here are ignored, so the previously stored group
                            // configuration stays in place.
                            @Override
                            public void onFail(Exception e) {

                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shutdownNow stops any running timer and interrupts a pull in progress; a fresh single-thread
     * scheduler is then created, so repeated calls do not stack pull loops.
     */
    public void restartConfigTimer(String host, @NodeType String nodeType) {
        // 如果已存在，停止定时器
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdownNow();
        }
        // 重新创建定时器
        scheduledExecutor = Executors.newScheduledThreadPool(1);
        // 启动新的定时器
        startConfigTimer(host, nodeType);
    }

    /**
     * Three outcomes. No OssInfo goes to handleOssFailure, which may switch buckets. An OssInfo
     * whose id exists is persisted and returned. An OssInfo without the id goes to
     * retryOssInfoSync. Both retry paths call back into this method with new buckets, so the
     * recursion ends on success, on the default bucket list, or when switchBuckets returns null.
     */
    public OssInfo fetchOssInfo(String id, List<BootErrorInfo> bootErrorInfoList, String[] buckets) {
        OssInfo ossInfo = resolveOssInfo(id, bootErrorInfoList, buckets);
        if (ossInfo == null) {
            return handleOssFailure(id, bootErrorInfoList, buckets);
        }
        if (ossInfo.isIdExist()) {
            SpManager.getInstance().saveOssInfo(id, ossInfo);
            return ossInfo;
        }
        return retryOssInfoSync(id, bootErrorInfoList, ossInfo, buckets);
    }

    /**
     * Single-address race: submits one OssInfoCall and blocks on its Future. Any exception is
     * turned into a failed UNKNOWN entry with code "error", so the caller's list always gains
     * exactly one entry. The OssInfo is returned even when isIdExist is false; null only when the
     * response carried no data.
     */
    public final OssInfo getEnterpriseInfo(String host, String id,
                                           List<BootErrorInfo> ossErrorInfoList) {
        UrlTraceBean urlTraceBean = new UrlTraceBean(host, NodeType.UNSPECIFIED);

        BootErrorInfo bootErrorInfo;
        try {
            OssInfoCall ossInfoCall = new OssInfoCall(urlTraceBean, id);
            Future<BootErrorInfo> future = executorService.submit(ossInfoCall);
            bootErrorInfo = future.get();
        } catch (Exception e) {
            Logger.i("getEnterpriseInfo Exception, host=" + host + ", exception=" + e);
            bootErrorInfo = new BootErrorInfo();
            bootErrorInfo.setType(BootErrorInfo.UNKNOWN);
            bootErrorInfo.setUrl(urlTraceBean.getUrl());
            bootErrorInfo.setServerMsg(e.getMessage());
            bootErrorInfo.setCode("error");
            bootErrorInfo.setSuccess(false);
            bootErrorInfo.setTraceId(urlTraceBean.getTraceId());
        }
        ossErrorInfoList.add(bootErrorInfo);

        OssInfo enterpriseInfo = null;
        if (bootErrorInfo.getData() != null) {
            enterpriseInfo = bootErrorInfo.getData().getOssInfo();
        }
        if (enterpriseInfo != null && enterpriseInfo.isIdExist()) {
            Logger.d("getEnterpriseInfo result, host= " + host + ", OssInfo= " + enterpriseInfo);
        } else {
            Logger.i("getEnterpriseInfo failed, no useful address, id= " + id);
        }
        return enterpriseInfo;
    }

    /**
     * Races every navpoint URL at once and takes results in completion order. On the first
     * success, the results gathered so far, the winner included, are appended to bootErrorInfoList
     * and the rest are cancelled. Example with three URLs: #2 fails first and #0 succeeds next, so
     * the list gains [#2, #0] and #1 is cancelled. With no success, the gathered results are
     * sorted and the best one's OssInfo is returned, possibly without the id.
     */
    public final OssInfo getFastestNodeOssInfo(String id, List<BootErrorInfo> bootErrorInfoList) {
        if (mOssAddressList.isEmpty()) {
            Logger.i("getEnterpriseInfoFromFastestNode failed, mOssAddressList is empty, id= " + id);
            return null;
        }
        // A single address skips the CompletionService and goes through getEnterpriseInfo.
        if (mOssAddressList.size() == 1) {
            return getEnterpriseInfo(mOssAddressList.get(0), id, bootErrorInfoList);
        }
        CompletionService<BootErrorInfo> completionService = new ExecutorCompletionService<>(executorService);

        List<Future<BootErrorInfo>> futures = new ArrayList<>();
        List<UrlTraceBean> urlTraceBeans = new ArrayList<>();

        for (int i = 0; i < mOssAddressList.size(); i++) {
            String host = mOssAddressList.get(i);
            UrlTraceBean urlTraceBean = new UrlTraceBean(host, NodeType.UNSPECIFIED);
            // Index records the URL's position in mOssAddressList so a result can be traced back
            // to its address.
            urlTraceBean.setIndex(i);
            urlTraceBeans.add(urlTraceBean);
            OssInfoCall multiCall = new OssInfoCall(urlTraceBean, id);
            Future<BootErrorInfo> future = completionService.submit(multiCall);
            futures.add(future);
        }
        List<BootErrorInfo> ossInfoList = new ArrayList<>();
        // Exactly as many takes as submitted tasks, so take never waits for a task that does not
        // exist.
        for (int i = 0; i < mOssAddressList.size(); i++) {
            try {
                Future<BootErrorInfo> result = completionService.take();
                BootErrorInfo bootErrorInfo = result.get();
                ossInfoList.add(bootErrorInfo);
                if (bootErrorInfo.isSuccess()) {
                    bootErrorInfoList.addAll(ossInfoList);
                    //获取成功后，取消还在执行的任务
                    cancelFutures(futures);
                    return bootErrorInfo.getData().getOssInfo();
                }
            } catch (InterruptedException | ExecutionException e) {
                Logger.i("getEnterpriseInfoFromFastestNode interrupted, id= " + id + ", exception= " + e);
            }
        }

        // Reached only when every future threw.
        if (ossInfoList.isEmpty()) {
            Logger.i("getEnterpriseInfoFromFastestNode failed, ossInfoList is empty, id= " + id);
            return null;
        }
        // Results were gathered in completion order, so they are sorted before index 0 is taken as
        // best.
        ossInfoList.sort(new TcpNodeRacingResultComparator());
        OssInfo enterpriseInfo = null;
        BootInfo bootInfo = ossInfoList.get(0).getData();
        if (bootInfo != null) {
            enterpriseInfo = bootInfo.getOssInfo();
        }
        bootErrorInfoList.addAll(ossInfoList);
        if (enterpriseInfo != null && enterpriseInfo.isIdExist()) {
            Logger.d("getEnterpriseInfoFromFastestNode result, host= "
                    + ossInfoList.get(0).getUrl() + ", OssInfo= " + enterpriseInfo);
        } else {
            Logger.i("getEnterpriseInfoFromFastestNode failed, no useful address, id= " + id);
        }
        return enterpriseInfo;
    }

    /**
     * Order matters: the URLs are rebuilt for this id and these buckets, then a live pool is
     * ensured because the previous race may have shut it down, then the race runs.
     */
    public final OssInfo resolveOssInfo(String id, List<BootErrorInfo> bootErrorInfoList, String[] buckets) {
        buildNavpointUrls(id, buckets);
        ensureExecutorService();
        return getFastestNodeOssInfo(id, bootErrorInfoList);
    }

    /**
     * Races one sort group per call, with index as the group number, and bootErrorInfoList
     * accumulating across groups. All nodes of the group run at once, and the first success
     * returns its ConfigInfo. Without a success, the whole list is sorted and the head's
     * ConfigInfo is returned if it exists; otherwise the next group is tried. Past the last group,
     * the list is published and the head's config returned.
     */
    public final ConfigInfo getFastestHttpConfig(List<List<UrlTraceBean>> groupedNodeList,
                                                 List<BootErrorInfo> bootErrorInfoList, int index) {
        if (groupedNodeList == null || groupedNodeList.isEmpty()) {
            Logger.i("getHttpFastestNode failed, nodeList is null or empty");
            return null;
        }
        // Every group has been tried without returning a config; the list here holds the attempts
        // of all groups.
        if (index >= groupedNodeList.size()) {
            bootErrorInfoList.sort(new HttpNodeRacingResultComparator());
            // Posted to the UI thread because publishHttpBootInfo uses setValue; the list is
            // sorted before posting.
            ThreadUtils.runOnUiThread(() -> {
                publishHttpBootInfo(bootErrorInfoList);
            });
            BootInfo bootInfo = bootErrorInfoList.get(0).getData();
            ConfigInfo configInfo = null;
            if (bootInfo != null) {
                configInfo = bootInfo.getConfigInfo();
            }
            return configInfo;
        }
        List<UrlTraceBean> nodeInfoList = groupedNodeList.get(index);

        if (nodeInfoList == null || nodeInfoList.isEmpty()) {
            getFastestHttpConfig(groupedNodeList, bootErrorInfoList, index + 1);
        }

        ensureExecutorService();

        CompletionService<BootErrorInfo> completionService = new ExecutorCompletionService<>(executorService);
        List<Future<BootErrorInfo>> futures = new ArrayList<>();
        for (int i = 0; i < nodeInfoList.size(); i++) {
            UrlTraceBean urlTraceBean = nodeInfoList.get(i);
            // Offsets the position by the group number, e.g. the two nodes of group 1 get indices
            // 1 and 2.
            urlTraceBean.setIndex(i + index);
            ConfigInfoCall multiCall = new ConfigInfoCall(urlTraceBean);
            Future<BootErrorInfo> future = completionService.submit(multiCall);
            futures.add(future);
        }

        boolean isGotResult = false;

        for (int i = 0; i < nodeInfoList.size() && !isGotResult; i++) {
            try {
                Future<BootErrorInfo> result = completionService.take();
                BootErrorInfo bootErrorInfo = result.get();
                bootErrorInfoList.add(bootErrorInfo);
                if (bootErrorInfo.isSuccess()) {
                    isGotResult = true;
                    cancelFutures(futures);
                    return bootErrorInfo.getData().getConfigInfo();
                }
            } catch (InterruptedException e) {
                Logger.i("getHttpFastestNode interrupted, id= " + e);
            } catch (Exception e) {
                Logger.i("getHttpFastestNode throw Exception, host= " + nodeInfoList.get(i)
                        + ", exception= " + e);
                UrlTraceBean urlTraceBean = nodeInfoList.get(i);
                String url = urlTraceBean.getUrl();
                Logger.i("getEnterpriseInfoFromFastestNode throw Exception, host= " +
                        url + ", exception= " + e);
                BootErrorInfo bootErrorInfo = new BootErrorInfo();
                bootErrorInfo.setType(BootErrorInfo.HTTP);
                bootErrorInfo.setUrl(url);
                bootErrorInfo.setServerMsg(e.getMessage());
                bootErrorInfo.setCode("error");
                bootErrorInfo.setTraceId(urlTraceBean.getTraceId());
                bootErrorInfo.setSuccess(false);
                bootErrorInfoList.add(bootErrorInfo);
            }
        }
        // Sorts the accumulated list of all groups; a response that was not marked successful may
        // still carry a config, and that config is returned before moving to the next group.
        bootErrorInfoList.sort(new HttpNodeRacingResultComparator());
        if (bootErrorInfoList.get(0).getData() != null) {
            if (bootErrorInfoList.get(0).getData().getConfigInfo() != null) {
                return bootErrorInfoList.get(0).getData().getConfigInfo();
            }
        }
        return getFastestHttpConfig(groupedNodeList, bootErrorInfoList, index + 1);
    }

    /**
     * TCP counterpart of getFastestHttpConfig with the same group-by-group recursion and index
     * scheme. Unlike the HTTP version, an empty group returns the next group's result directly,
     * and the sorted head is used only if isSuccess is true. The result is the winning TCP address
     * string or null.
     */
    public final String getFastestTcpAddress(List<List<UrlTraceBean>> groupedTcpNodes,
                                             List<BootErrorInfo> tcpErrorInfoList, int index) {
        if (groupedTcpNodes == null || groupedTcpNodes.isEmpty()) {
            Logger.log("getTcpFastestNode, tcpList is null or empty");
            return null;
        }
        // All groups have been tried; the sorted head's TCP address is returned, which is null
        // when the head carries no data.
        if (index >= groupedTcpNodes.size()) {
            ThreadUtils.runOnUiThread(() -> {
                publishTcpBootInfo(tcpErrorInfoList);
            });
            tcpErrorInfoList.sort(new TcpNodeRacingResultComparator());
            BootInfo info = tcpErrorInfoList.get(0).getData();
            String tcpAddress = null;
            if (info != null) {
                tcpAddress = tcpErrorInfoList.get(0).getData().getTcpAddress();
            }
            return tcpAddress;
        }
        List<UrlTraceBean> nodeInfoList = groupedTcpNodes.get(index);
        // A null or empty group is skipped by moving straight to the next index.
        if (nodeInfoList == null || nodeInfoList.isEmpty()) {
            return getFastestTcpAddress(groupedTcpNodes, tcpErrorInfoList, index + 1);
        }

        ensureExecutorService();

        CompletionService<BootErrorInfo> completionService =
                new ExecutorCompletionService<>(executorService);
        List<Future<BootErrorInfo>> futures = new ArrayList<>();
        for (int i = 0; i < nodeInfoList.size(); i++) {
            UrlTraceBean urlTraceBean = nodeInfoList.get(i);
            urlTraceBean.setIndex(i + index);
            TcpCall multiCall = new TcpCall(urlTraceBean);
            Future<BootErrorInfo> future = completionService.submit(multiCall);
            futures.add(future);
        }

        boolean isGotResult = false;

        for (int i = 0; i < nodeInfoList.size() && !isGotResult; i++) {
            try {
                Future<BootErrorInfo> result = completionService.take();
                BootErrorInfo bootErrorInfo = result.get();
                // Each completed attempt is added before the success check, so the winner is also
                // in tcpErrorInfoList.
                tcpErrorInfoList.add(bootErrorInfo);
                if (bootErrorInfo.isSuccess()) {
                    isGotResult = true;
                    cancelFutures(futures);
                    return bootErrorInfo.getData().getTcpAddress();
                }
            } catch (InterruptedException e) {
                Logger.i("getHttpFastestNode interrupted, id= " + e);
            } catch (Exception e) {
                Logger.i("getHttpFastestNode throw Exception, host= " + nodeInfoList.get(i)
                        + ", exception= " + e);
                UrlTraceBean urlTraceBean = nodeInfoList.get(i);
                String url = urlTraceBean.getUrl();
                Logger.i("getEnterpriseInfoFromFastestNode throw Exception, host= " + url
                        + ", exception= " + e);
                BootErrorInfo bootErrorInfo = new BootErrorInfo();
                // Marked TCP so the combined list handed to the callback tells HTTP and TCP
                // failures apart.
                bootErrorInfo.setType(BootErrorInfo.TCP);
                bootErrorInfo.setUrl(url);
                bootErrorInfo.setServerMsg(e.getMessage());
                bootErrorInfo.setCode("error");
                bootErrorInfo.setTraceId(urlTraceBean.getTraceId());
                bootErrorInfo.setSuccess(false);
                tcpErrorInfoList.add(bootErrorInfo);
            }
        }
        tcpErrorInfoList.sort(new TcpNodeRacingResultComparator());
        // Requires isSuccess on the head, unlike the HTTP race, which accepts any head that
        // carries a config.
        if (tcpErrorInfoList.get(0).isSuccess()) {
            return tcpErrorInfoList.get(0).getData().getTcpAddress();
        }
        return getFastestTcpAddress(groupedTcpNodes, tcpErrorInfoList, index + 1);
    }

    /**
     * Groups nodes by getSort and orders the groups by ascending key. Within a group, groupingBy
     * keeps input order. Example: sorts [2, 1, 2] for nodes a, b, c give [[b], [a, c]].
     */
    public final List<List<UrlTraceBean>> groupNodesBySort(List<UrlTraceBean> nodeInfoList) {
        return nodeInfoList.stream().collect(Collectors.groupingBy(UrlTraceBean::getSort)).entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());
    }

    /**
     * Used when the navpoint answered but the id does not exist. With the default buckets, null is
     * returned, with the "not exist" message while errorCount < maxErrorCount and the
     * contact-admin message after. Otherwise buckets are switched and the fetch restarts. With
     * none left, the id-less ossInfo is returned under the limit and null at or above it. Example
     * with maxErrorCount 5: errorCount 0 to 4 keep the "not exist" text; at 5 it changes.
     */
    public final OssInfo retryOssInfoSync(String id, List<BootErrorInfo> bootErrorInfoList, OssInfo ossInfo, String[] buckets) {
        if (isDefaultBucketList(buckets)) {
            errorMessage = StringUtils.getString(R.string.boot_server_id_not_exist);
            Logger.i("syncOssInfo, boot_server_id_not_exist ==httpDnsBucket, current id=" + id);
            if (errorCount < maxErrorCount) {
                return null;
            } else {
                Logger.i("syncOssInfo, errorTimes More than 5 times ==httpDnsBucket, current id=" + id);
                errorMessage = StringUtils.getString(R.string.boot_oss_error_contact_admin);
                return null;
            }
        } else {
            String[] newBuckets = BucketResolver.getInstance().switchBuckets();
            if (newBuckets != null) {
                // Cleared so the retried fetch reports only attempts against the new buckets.
                bootErrorInfoList.clear();
                return fetchOssInfo(id, bootErrorInfoList, newBuckets);
            } else {
                Logger.i("syncOssInfo, boot_server_id_not_exist, current id=" + id);
                errorMessage = StringUtils.getString(R.string.boot_server_id_not_exist);
                if (errorCount < maxErrorCount) {
                    return ossInfo;
                } else {
                    Logger.i("syncOssInfo, errorTimes More than 5 times, current id=" + id);
                    errorMessage = StringUtils.getString(R.string.boot_oss_error_contact_admin);
                    return null;
                }
            }
        }
    }

    /**
     * Used when no OssInfo came back at all. On the default list the message gets a trailing "!";
     * otherwise buckets are switched and fetchOssInfo is retried, with the plain message set only
     * when no further buckets exist.
     */
    public final OssInfo handleOssFailure(String id, List<BootErrorInfo> bootErrorInfoList, String[] buckets) {
        if (isDefaultBucketList(buckets)) {
            errorMessage = StringUtils.getString(R.string.boot_oss_error) + "!";
        } else {
            String[] newBuckets = BucketResolver.getInstance().switchBuckets();
            if (newBuckets != null) {
                bootErrorInfoList.clear();
                return fetchOssInfo(id, bootErrorInfoList, newBuckets);
            } else {
                errorMessage = StringUtils.getString(R.string.boot_oss_error);
            }
        }
        return null;
    }


    /**
     * Rebuilds the list per call: two URLs on the navpoint host (https then http) followed by an
     * http and https pair per bucket, all ending in "ale/com_<id>/navpoint". Two buckets give six
     * URLs.
     */
    public final void buildNavpointUrls(String id, String[] buckets) {
        mOssAddressList.clear();
        mOssAddressList.add(String.format("https://%s",
                String.format("%s/ale/com_%s/navpoint", BucketResolver.getInstance().getNavpointHost(), id)));
        mOssAddressList.add(String.format("http://%s",
                String.format("%s/ale/com_%s/navpoint", BucketResolver.getInstance().getNavpointHost(), id)));
        for (String item : buckets) {
            mOssAddressList.add(String.format("http://%s/%s", item,
                    String.format("ale/com_%s/navpoint", id)));
            mOssAddressList.add(String.format("https://%s/%s", item,
                    String.format("ale/com_%s/navpoint", id)));
        }
    }

    /**
     * Compares as sets, so the same two names in another order or repeated still count as the
     * default list; null buckets give false.
     */
    public final boolean isDefaultBucketList(String[] buckets) {
        String httpDnsBucket = "bucket-one.example,bucket-two.example";
        String[] defaultBucketArray = httpDnsBucket.split(",");
        if (buckets == null || defaultBucketArray == null) {
            return false;
        }
        return new HashSet<>(Arrays.asList(buckets))
                .equals(new HashSet<>(Arrays.asList(defaultBucketArray)));
    }

    /**
     * Flattens one endpoint into UrlTraceBeans, DNS entries before IP entries, each keeping its
     * node's sort so groupNodesBySort can split them. Null or empty lists add nothing.
     */
    public final List<UrlTraceBean> buildUrlTraceList(OssInfo.EndpointsBean.EndpointBean endpointBean) {
        List<UrlTraceBean> list = new ArrayList<>();
        List<NodeInfo> dnsList = endpointBean.getDnsList();
        if (dnsList != null && dnsList.size() > 0) {
            for (NodeInfo nodeInfo : dnsList) {
                list.add(new UrlTraceBean(nodeInfo.getIp(), NodeType.DNS, nodeInfo.getSort()));
            }
        }
        List<NodeInfo> ipList = endpointBean.getIpList();
        if (ipList != null && ipList.size() > 0) {
            for (NodeInfo nodeInfo : ipList) {
                list.add(new UrlTraceBean(nodeInfo.getIp(), NodeType.IP, nodeInfo.getSort()));
            }
        }
        return list;
    }

    /**
     * Runs the whole flow on an IO pool thread: OSS first, then the HTTP race, then the TCP race.
     * Their attempts are appended to bootErrorInfoList in that order. If no OssInfo with an
     * existing id is found, errorCount is incremented and the callback receives a BootInfo with
     * only the OSS result set.
     */
    public void startRacing(Context context, final String id, RacingCallback callback) {
        // Cleared so a message from an earlier run is not reported with this one.
        errorMessage = "";
        ThreadUtils.getIoPool().execute(new Runnable() {
            // Reads errorMessage when the callback runs, after racing has finished, so it carries
            // the message set during this run.
            private void notifyCallback(RacingCallback callback, BootInfo bootInfo, List<BootErrorInfo> errorInfoList) {
                if (callback != null) {
                    callback.onResult(bootInfo, errorInfoList, errorMessage);
                }
            }

            @Override
            public void run() {
                OssInfo ossInfo = null;
                List<BootErrorInfo> bootErrorInfoList = new ArrayList<>();
                String[] buckets = BucketResolver.getInstance().getBuckets();
                // With no buckets from BucketResolver the OSS step is skipped and the run counts
                // as a failure.
                if (buckets != null) {
                    ossInfo = fetchOssInfo(id, bootErrorInfoList, buckets);
                }

                Logger.d("racing(String id), id= " + id);

                BootInfo bootInfo = new BootInfo();
                bootInfo.setOssInfo(ossInfo);

                if (ossInfo != null && ossInfo.isIdExist()) {
                    String ossUrl = ossInfo.getUrl();
                    // When the OSS URL contains no "https", every "https" in the client p12 and
                    // key values is rewritten to "http".
                    if (!ossUrl.contains("https")) {
                        String ossCompanyCertifier = ossInfo.getClientP12();
                        String ossCompanyKey = ossInfo.getClientKey();
                        ossCompanyCertifier = ossCompanyCertifier.replace("https", "http");
                        ossCompanyKey = ossCompanyKey.replace("https", "http");
                        ossInfo.setClientP12(ossCompanyCertifier);
                        ossInfo.setClientKey(ossCompanyKey);
                    }
                    try {
                        // The second argument is true when the HTTP endpoint lists at least one IP
                        // node. An init failure is only logged, and racing continues.
                        HttpsManager.getInstance().initHttps(ossInfo, ossInfo.getEndpoints().getHttp().getIpList().size() != 0);
                        ThirdPartHttpsUtil.init();
                    } catch (Exception e) {
                        Logger.i("racing, initHttpsConfig failed, host= " + ", exception= " + e);
                        LoganHelper.getInstance().publishRecently(null);
                    }
                    List<UrlTraceBean> httpUrlTraceBeans = buildUrlTraceList(ossInfo.getEndpoints().getHttp());
                    List<List<UrlTraceBean>> groupedHttpNodes = groupNodesBySort(httpUrlTraceBeans);
                    List<BootErrorInfo> httpErrorInfoList = new ArrayList<>();
                    // A separate list per race keeps HTTP attempts together before TCP attempts in
                    // the combined list.
                    ConfigInfo fastestConfig = getFastestHttpConfig(groupedHttpNodes, httpErrorInfoList, 0);
                    bootErrorInfoList.addAll(httpErrorInfoList);
                    bootInfo.setConfigInfo(fastestConfig);

                    // Tcp start
                    List<UrlTraceBean> result = buildUrlTraceList(ossInfo.getEndpoints().getTcp());
                    List<List<UrlTraceBean>> groupedTcpNodes = groupNodesBySort(result);
                    List<BootErrorInfo> tcpErrorInfoList = new ArrayList<>();
                    // Raw TCP nodes, DNS before IP, stored on the BootInfo regardless of which
                    // address wins the race.
                    List<NodeInfo> tcpList = new ArrayList<>();
                    if (ossInfo.getEndpoints().getTcp().getDnsList() != null) {
                        tcpList.addAll(ossInfo.getEndpoints().getTcp().getDnsList());
                    }
                    if (ossInfo.getEndpoints().getTcp().getIpList() != null) {
                        tcpList.addAll(ossInfo.getEndpoints().getTcp().getIpList());
                    }
                    bootInfo.setTcpList(tcpList);
                    String tcpAddress = getFastestTcpAddress(groupedTcpNodes, tcpErrorInfoList, 0);
                    bootErrorInfoList.addAll(tcpErrorInfoList);
                    bootInfo.setTcpAddress(tcpAddress);
                    // Tcp end
                } else {
                    errorCount++;
                }
                // Posted to the main handler so the callback always runs on the UI thread.
                ThreadUtils.getMainHandler().post(() -> notifyCallback(callback, bootInfo, bootErrorInfoList));
            }
        });
    }

    /**
     * Needed before every race because cancelFutures shuts the pool down; a new cached pool
     * replaces a null or shut-down one.
     */
    public final void ensureExecutorService() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
    }

    /**
     * cancel(true) interrupts the losing calls, then shutdownNow stops the whole shared pool, so
     * the next race must call ensureExecutorService.
     */
    public final void cancelFutures(List<Future<BootErrorInfo>> futures) {
        for (Future<BootErrorInfo> future : futures) {
            future.cancel(true);
        }
        executorService.shutdownNow();
    }

    /**
     * Initial delay and gap are both 300000 ms (5 × 60 × 1000); with a fixed delay, a slow pull
     * pushes the next one back instead of overlapping it.
     */
    public final void startConfigTimer(String host, @NodeType String nodeType) {
        Logger.d("startPullSystemConfigTimer, host= " + host);
        scheduledExecutor.scheduleWithFixedDelay(() -> {
            pullSystemConfig(host, nodeType);
        }, 5 * 60 * 1000, 5 * 60 * 1000, TimeUnit.MILLISECONDS);
    }
}
