/*
 * Checks that a BootInfo saved through the app's SpManager is read back field by field by the
 * SDK's SpManager. The two classes must therefore agree on where the data is stored and on its
 * JSON form.
 */
package com.dalletor.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalletor.jimsdk.model.BootInfo;
import com.dalletor.jimsdk.model.OssInfo;
import com.hjq.gson.factory.GsonFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpManagerTest {

    /**
     * Navpoint JSON with both flags true, interval 30, and one HTTP and one TCP node; each node
     * has its own port and sort, so the assertions can tell them apart.
     */
    private static final String NAVPOINT = "{\"idExist\":true,\"url\":\"http://127.0.0.1:1/\",\"appKey\":\"k\",\"merge\":true,"
            + "\"interval\":30,\"endpoints\":{\"http\":{\"ipList\":[{\"ip\":\"127.0.0.1:8080\",\"sort\":1}],\"dnsList\":[]},"
            + "\"tcp\":{\"ipList\":[{\"ip\":\"127.0.0.1:9000\",\"sort\":2}],\"dnsList\":[]}}}";

    @Test
    public void bootInfoWrittenByTheAppIsReadByTheSdkStore() {
        BootInfo bootInfo = new BootInfo();
        bootInfo.setOssInfo(GsonFactory.getSingletonGson().fromJson(NAVPOINT, OssInfo.class));
        bootInfo.setTcpAddress("127.0.0.1:9000");
        SpManager.getInstance().setBootInfo(bootInfo);

        // Fully qualified so the read goes through the SDK class rather than the imported app one.
        BootInfo read = com.dalletor.jimsdk.utils.SpManager.getInstance().getBootInfo();
        assertEquals("127.0.0.1:9000", read.getTcpAddress());
        OssInfo ossInfo = read.getOssInfo();
        assertTrue(ossInfo.isIdExist() && ossInfo.isMerge());
        assertEquals(30, ossInfo.getInterval());
        assertEquals("127.0.0.1:8080", ossInfo.getEndpoints().getHttp().getIpList().get(0).getIp());
        assertEquals(2, ossInfo.getEndpoints().getTcp().getIpList().get(0).getSort());
    }
}
