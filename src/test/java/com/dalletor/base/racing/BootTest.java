package com.dalletor.base.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.dalletor.base.racing.direct.DirectManager;
import com.dalletor.base.racing.enterprise.EnterpriseManager;
import com.dalletor.base.utils.SpManager;
import com.dalletor.jimsdk.dynamic.IDNodeCache;
import com.dalletor.jimsdk.model.BootInfo;
import com.dalletor.jimsdk.model.ConfigInfo;
import com.google.gson.Gson;
import com.owen.im.racing.RacingCache;
import com.owen.im.racing.model.NodeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
    private BackendServer server;
    private String host;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        host = "127.0.0.1:" + server.port;
        SPUtils.getInstance("dalletor_im").clear();
        SPUtils.getInstance("dalletor_im").put("navpointHost", host);
        SPUtils.getInstance("dalletor_im").put("buckets", host);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (result.get() == null) {
            assertTrue("no result", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void racingAKnownIdFindsOssInfoConfigAndTcpAddress() throws Exception {
        AtomicReference<BootInfo> result = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        EnterpriseManager.getInstance().startRacing(RuntimeEnvironment.getApplication(), "1001", (bootInfo, errors, errorMessage) -> {
            error.set(errorMessage);
            result.set(bootInfo);
        });
        BootInfo bootInfo = await(result);
        assertEquals("", error.get());
        assertTrue(bootInfo.getOssInfo().isIdExist());
        assertEquals("http://127.0.0.1:" + server.port + "/", bootInfo.getConfigInfo().getUrl());
        assertEquals("ip", bootInfo.getConfigInfo().getNodeType());
        assertEquals("127.0.0.1:" + server.tcpPort, bootInfo.getTcpAddress());
    }

    @Test
    public void racingAnUnknownIdReportsThatItDoesNotExist() throws Exception {
        AtomicReference<String> error = new AtomicReference<>();
        EnterpriseManager.getInstance().startRacing(RuntimeEnvironment.getApplication(), "nope", (bootInfo, errors, errorMessage) -> error.set(errorMessage));
        assertEquals("The business ID does not exist.", await(error));
    }

    @Test
    public void directConnectGetsConfigAndTcpAddressFromTheServer() throws Exception {
        AtomicReference<BootInfo> result = new AtomicReference<>();
        DirectManager.getInstance().getBootInfo(RuntimeEnvironment.getApplication(), host, result::set);
        BootInfo bootInfo = await(result);
        assertEquals("http://" + host + "/", bootInfo.getConfigInfo().getUrl());
        assertEquals("127.0.0.1:" + server.tcpPort, bootInfo.getTcpAddress());
    }

    @Test
    public void configTimerPullStoresTheServersConfig() {
        BootInfo stored = new BootInfo();
        stored.setConfigInfo(new Gson().fromJson("{\"tenantCode\":\"old\"}", ConfigInfo.class));
        SpManager.getInstance().setBootInfo(stored);
        EnterpriseManager manager = EnterpriseManager.getInstance();
        manager.restartConfigTimer("http://" + host + "/", "ip");

        ((Runnable) ((ScheduledThreadPoolExecutor) manager.scheduledExecutor).getQueue().peek()).run();
        ConfigInfo pulled = SpManager.getInstance().getBootInfo().getConfigInfo();
        assertEquals("tenant-1", pulled.getTenantCode());
        assertEquals("http://" + host + "/", pulled.getUrl());
    }

    @Test
    public void nodeRefreshRanksTheLiveNodeFirst() throws Exception {
        IDNodeCache.getInstance().startRefreshTask("1001", Arrays.asList("http://127.0.0.1:1", "http://" + host), 0);
        long end = System.currentTimeMillis() + 15000;
        while (IDNodeCache.getInstance().getBestNode() == null) {
            assertTrue("no ranking", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertEquals("http://" + host, IDNodeCache.getInstance().getBestNode());
    }

    @Test
    public void tcpRacingPicksTheNodeThatAnswersHealth() {
        Gson gson = new Gson();
        NodeInfo dead = gson.fromJson("{\"ip\":\"127.0.0.1:1\",\"sort\":1}", NodeInfo.class);
        NodeInfo live = gson.fromJson("{\"ip\":\"127.0.0.1:" + server.tcpPort + "\",\"sort\":1}", NodeInfo.class);
        assertEquals("127.0.0.1:" + server.tcpPort, RacingCache.getInstance().startRacing(Arrays.asList(dead, live)));
    }
}
