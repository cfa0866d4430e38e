/*
 * Checks standalone helpers one per test against fixed inputs and expected outputs. Some tests
 * write process-wide state before the code under test reads it: the dalletor_im preferences and
 * the static PublicIPUtils.IP_SERVICES list. Only the last test starts a local BackendServer, and
 * it stops it in finally even when an assertion fails.
 */
package com.dalletor.jimsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.blankj.utilcode.util.SPUtils;
import com.dalletor.base.racing.enterprise.sort.HttpNodeRacingResultComparator;
import com.dalletor.base.racing.models.BootErrorInfo;
import com.dalletor.base.racing.util.Decoder;
import com.dalletor.base.racing.util.Utils;
import com.dalletor.jimsdk.model.ConfigInfo;
import com.owen.im.utils.DeviceInfoManage;
import com.owen.im.utils.DeviceUtil;
import com.owen.im.utils.PublicIPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/** The small public helpers the jobs rest on, each by its rules. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void secretKeyIsTheLowerCaseMd5OfItsText() {
        // getSecretKey takes no argument, so this pins one fixed 32-hex-digit value, and any
        // change to what feeds it breaks this line.
        assertEquals("ce1a2a5ff327ed5ac9291a5dcff8da23", DeviceUtil.getSecretKey());
    }

    @Test
    public void decoderJoinsSegmentsInSequenceAndStopsAtZero() {
        // The second assertion holds only if decoding ends at the 00 pair, dropping the hex pair
        // after it.
        assertEquals("ABC", Decoder.decodeSegments(Arrays.asList("02:43", "01:41:42")));
        assertEquals("AB", Decoder.decodeHex("41420043"));
    }

    @Test
    public void racingUtilsMaskCloudUrlsAndAddDefaultPorts() {
        // A URL on a cloud-storage host becomes a masked tag made of its scheme, a short host
        // marker and the given tag t1. The loopback URL on the next line comes back unchanged.
        assertEquals("https*ali*t1*", Utils.buildCloudTag("https://b.oss.aliyuncs.com/x", "t1"));
        assertEquals("http://127.0.0.1/x", Utils.buildCloudTag("http://127.0.0.1/x", "t1"));
        // A bare host gets port 80, an explicit port is kept as given, and an https URL without a
        // port gets 443.
        assertEquals("host:80", Utils.ensurePort("host"));
        assertEquals("host:9000", Utils.ensurePort("host:9000"));
        assertEquals("https://host:443", Utils.ensurePort("https://host"));
    }

    @Test
    public void comparatorPutsFastestSuccessFirstThenLargerIndex() {
        List<BootErrorInfo> results = new ArrayList<>(Arrays.asList(
                new BootErrorInfo().setSuccess(false).setIndex(5),
                new BootErrorInfo().setSuccess(true).setElapsedTime(90).setIndex(1),
                new BootErrorInfo().setSuccess(true).setElapsedTime(30).setIndex(2),
                new BootErrorInfo().setSuccess(false).setIndex(7)));
        // Traced: the successes come first, ordered by elapsed time, 30 before 90, giving indexes
        // 2 then 1. The failures follow by descending index, 7 before 5.
        results.sort(new HttpNodeRacingResultComparator());
        assertEquals(Arrays.asList(2, 1, 7, 5), Arrays.asList(results.get(0).getIndex(), results.get(1).getIndex(),
                results.get(2).getIndex(), results.get(3).getIndex()));
    }

    @Test
    public void netFilePathIsResolvedAgainstTheServerUrlOnceAConfigIsSet() {
        SPUtils.getInstance("dalletor_im").put("serverUrl", "http://files.example/");
        NetFilePathConvertor convertor = new NetFilePathConvertor();
        // Before setConfigInfo the path comes back unchanged. After an empty ConfigInfo is set,
        // the base is the serverUrl preference written above, so that write must come first.
        assertEquals("a.png", convertor.resolvePath("a.png"));
        convertor.setConfigInfo(new ConfigInfo());
        assertEquals("http://files.example/a.png", convertor.resolvePath("a.png"));
    }

    @Test
    public void deviceIdIsStoredOnceAndKept() {
        String id = DeviceInfoManage.getDeviceId(RuntimeEnvironment.getApplication());
        assertFalse(id.isEmpty());
        assertEquals(id, DeviceInfoManage.getDeviceId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void networkStateIsReadFromTheConnectivityService() {
        assertTrue(NetworkUtils.isNetworkConnected());
        assertFalse(NetworkUtils.isVpnConnected());
    }

    @Test
    public void foregroundNotificationUsesTheSmallIcon() {
        Notification notification = NotificationUpdateUtil.getInstance()
                .createForegroundNotification(RuntimeEnvironment.getApplication(), com.dalletor.imsdk.R.drawable.ic_notification);
        assertEquals(com.dalletor.imsdk.R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void publicIpAndFirstIpComeFromTheFirstServiceThatAnswers() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            // Nothing is expected to answer on loopback port 1, so the lookup must fail on this
            // entry and go on to the live one.
            String dead = "http://127.0.0.1:1/ip";
            String live = server.baseUrl() + "ip";
            // IP_SERVICES is static, so this replaces the list for the whole test process.
            PublicIPUtils.IP_SERVICES.clear();
            PublicIPUtils.IP_SERVICES.addAll(Arrays.asList(dead, live));
            PublicIPUtils ipUtils = PublicIPUtils.getInstance();
            assertEquals("127.0.0.1", ipUtils.fetchPublicIp());
            ipUtils.release();
            assertEquals("127.0.0.1", com.drasano.util.Utils.fetchFirstIp(Arrays.asList(dead, live)));
        } finally {
            server.stop();
        }
    }
}
