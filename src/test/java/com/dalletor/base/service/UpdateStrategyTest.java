/*
 * Tests when UpdateStrategy counts an update result as new and when it shows its popup.
 * showUpdatePop is replaced by a recorder of version numbers, and the "dalletor_im" preferences
 * are cleared before each test.
 */
package com.dalletor.base.service;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.SPUtils;
import com.dalletor.base.http.api.AppUpdateApi;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateStrategyTest {
    private final List<String> shown = new ArrayList<>();
    private final UpdateStrategy strategy = new UpdateStrategy() {
        @Override
        public void showUpdatePop(AppUpdateApi.UpdateResult resultBean) {
            shown.add(resultBean.getVersionNumber());
        }
    };

    /**
     * Built from JSON, so only versionNumber and forceUpdate are set.
     */
    private static AppUpdateApi.UpdateResult result(String version, boolean force) {
        return new Gson().fromJson("{\"versionNumber\":\"" + version + "\",\"forceUpdate\":" + force + "}", AppUpdateApi.UpdateResult.class);
    }

    private static boolean hasNewVersion() {
        return SPUtils.getInstance("dalletor_im").getBoolean("hasNewVersion");
    }

    @Before
    public void clear() {
        SPUtils.getInstance("dalletor_im").clear();
    }

    @Test
    public void anotherVersionIsNewAndShownTheInstalledOneIsNot() {
        // 1.0.0 leaves hasNewVersion false and shows nothing, while 2.0.0 sets the flag and is the
        // only popup.
        strategy.updateShow(result("1.0.0", false));
        assertEquals(false, hasNewVersion());
        strategy.updateShow(result("2.0.0", false));
        assertEquals(true, hasNewVersion());
        assertEquals(List.of("2.0.0"), shown);
    }

    @Test
    public void anAlreadyShownVersionIsSkippedUnlessForced() {
        // With 2.0.0 marked as shown, the plain update is skipped, the forced one shows again, and
        // 3.0.0 is shown as new.
        SPUtils.getInstance("dalletor_im").put("shownVersion", "2.0.0");
        strategy.update(result("2.0.0", false));
        strategy.update(result("2.0.0", true));
        strategy.update(result("3.0.0", false));
        assertEquals(List.of("2.0.0", "3.0.0"), shown);
        assertEquals(true, hasNewVersion());
    }
}
