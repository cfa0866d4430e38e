/*
 * Robolectric tests of the boot path against a local BackendServer. They cover the config timer's
 * pull, ID node ranking, TCP racing between nodes, and the full enterprise racing result. Setup
 * clears the "dalletor_im" preferences and points the navpoint and bucket hosts at the server, so
 * lookups made by the code under test reach it.
 */
package com.dalletor.base.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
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
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
    private BackendServer server;
    private String host;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        host = "127.0.0.1:" + server.port;
        // Clearing first keeps values stored by an earlier test out of this one.
        SPUtils.getInstance("dalletor_im").clear();
        SPUtils.getInstance("dalletor_im").put("navpointHost", host);
        SPUtils.getInstance("dalletor_im").put("buckets", host);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void configTimerPullStoresTheServersConfig() {
        BootInfo stored = new BootInfo();
        stored.setConfigInfo(new Gson().fromJson("{\"tenantCode\":\"old\"}", ConfigInfo.class));
        SpManager.getInstance().setBootInfo(stored);
        EnterpriseManager manager = EnterpriseManager.getInstance();
        // This schedules a pull; the next statement takes the queued task and runs it on the test
        // thread, so the pull happens once without waiting for the delay.
        manager.restartConfigTimer("http://" + host + "/", "ip");

        ((Runnable) ((ScheduledThreadPoolExecutor) manager.scheduledExecutor).getQueue().peek()).run();
        ConfigInfo pulled = SpManager.getInstance().getBootInfo().getConfigInfo();
        // The stored tenant "old" is replaced by the server's config, and the URL given to the
        // timer is stored with it.
        assertEquals("tenant-1", pulled.getTenantCode());
        assertEquals("http://" + host + "/", pulled.getUrl());
    }

    @Test
    public void nodeRefreshRanksTheLiveNodeFirst() throws Exception {
        // Port 1 on loopback refuses connections, so only the server's URL can rank first.
        IDNodeCache.getInstance().startRefreshTask("1001", Arrays.asList("http://127.0.0.1:1", "http://" + host), 0);
        long end = System.currentTimeMillis() + 15000;
        // Polls every 20 ms for up to 15 s until the refresh task has produced a best node.
        while (IDNodeCache.getInstance().getBestNode() == null) {
            assertTrue("no ranking", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertEquals("http://" + host, IDNodeCache.getInstance().getBestNode());
    }

    @Test
    public void tcpRacingPicksTheNodeThatAnswersHealth() throws Exception {
        Gson gson = new Gson();
        // Both nodes have sort 1, so they race in one group, and only the live one answers the
        // health check.
        NodeInfo dead = gson.fromJson("{\"ip\":\"127.0.0.1:1\",\"sort\":1}", NodeInfo.class);
        NodeInfo live = gson.fromJson("{\"ip\":\"127.0.0.1:" + server.tcpPort + "\",\"sort\":1}", NodeInfo.class);
        assertEquals("127.0.0.1:" + server.tcpPort, RacingCache.getInstance().startRacing(Arrays.asList(dead, live)));

        // a first group whose only node doesn't parse is passed over
        NodeInfo unparseable = gson.fromJson("{\"ip\":\"127.0.0.1:port\",\"sort\":0}", NodeInfo.class);
        // The 20-second bound on get turns a hang while passing over group 0 into a test failure
        // rather than a blocked run.
        assertEquals("127.0.0.1:" + server.tcpPort, Executors.newSingleThreadExecutor().submit(() ->
                RacingCache.getInstance().startRacing(Arrays.asList(unparseable, dead, live))).get(20, TimeUnit.SECONDS));
    }

    @Test
    public void racingEndsWithTheTcpAddressWhenTheTcpEndpointHasNoDnsList() throws Exception {
        // The server restarts on a copy of its data file with the TCP endpoint's empty dnsList
        // removed; the property is set only around start and cleared right after, so later servers
        // use the default data.
        server.stop();
        Path data = Files.createTempFile("backend", ".json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/host/server/backend.json")), StandardCharsets.UTF_8)
                .replace(", \"dnsList\": []}", "}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.data", data.toString());
        server = BackendServer.start(0);
        System.clearProperty("backend.data");
        // The restarted server has a new port, so the stored hosts are pointed at it again.
        SPUtils.getInstance("dalletor_im").put("navpointHost", "127.0.0.1:" + server.port);
        SPUtils.getInstance("dalletor_im").put("buckets", "127.0.0.1:" + server.port);

        AtomicReference<BootInfo> result = new AtomicReference<>();
        // The listener keeps only the BootInfo; the loop below idles the main looper, where the
        // result may be delivered, until it is set.
        EnterpriseManager.getInstance().startRacing(null, "1001", (bootInfo, errors, message) -> result.set(bootInfo));
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null) {
            assertTrue("no racing result", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("127.0.0.1:" + server.tcpPort, result.get().getTcpAddress());
    }
}
