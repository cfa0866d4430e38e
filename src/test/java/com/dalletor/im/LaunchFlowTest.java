/*
 * Drives the app through AppDriver from launch, and checks which screen, dialog or toast each
 * start-up path ends on. The paths are: the agreement followed by business ID entry, an unknown
 * ID, a direct host and port, a stored login, low storage, and a failing boot with its retry. Each
 * test starts a BackendServer and clears the "dalletor_im" preferences. prepare then points the
 * app at the server, and its second argument sets the storage size that the low-storage check
 * sees.
 */
package com.dalletor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.dalletor.base.utils.SpManager;
import com.dalletor.jimsdk.http.model.LoginModel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import launcher.AppDriver;
import server.BackendServer;

/** The launch flows, from the manifest's launcher activity on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    private BackendServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        SPUtils.getInstance("dalletor_im").clear();
        // A large value here passes the storage check; the low-storage test re-prepares with 4096
        // to trip it.
        AppDriver.prepare("127.0.0.1:" + server.port, 1L << 30);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A screen counts as reached only when no dialog covers it, so any loading dialog must close
     * first.
     */
    private boolean on(String screen) throws InterruptedException {
        return app.runUntil(() -> app.screenName().equals(screen) && app.dialog() == null);
    }

    private void openUrlSettings() throws InterruptedException {
        app.launch();
        assertTrue(app.runUntil(() -> app.dialog() != null));
        assertTrue(AppDriver.texts(app.dialog().getWindow().getDecorView()).contains("User agreement"));
        app.press("Accept");
        assertTrue(on("UrlSettingActivity"));
    }

    @Test
    public void firstLaunchAgreementThenBusinessIdLeadsToLogin() throws Exception {
        openUrlSettings();
        // The confirm button stays disabled until the ID field has text.
        assertFalse(app.view("sure").isEnabled());
        app.type("et", "1001");
        assertTrue(app.view("sure").isEnabled());
        app.click("sure");
        assertTrue(on("LoginActivity"));
        assertEquals("1001", SpManager.getInstance().getEnterpriseNo());
    }

    @Test
    public void unknownBusinessIdShowsItsToast() throws Exception {
        openUrlSettings();
        app.type("et", "nope");
        app.click("sure");
        assertTrue(app.runUntil(() -> "The business ID does not exist.".equals(app.toast())));
        assertEquals("UrlSettingActivity", app.screenName());
    }

    @Test
    public void domainTabConnectsDirectlyAndNextLaunchBootsDirect() throws Exception {
        openUrlSettings();
        app.type("et", "1001");
        // Switching to the second tab keeps the ID typed on the first, as the check on et
        // confirms.
        app.tab(1);
        app.type("ipEt", "127.0.0.1");
        assertEquals("1001", ((EditText) app.view("et")).getText().toString());
        app.type("portEt", String.valueOf(server.port));
        app.click("sure");
        assertTrue(on("LoginActivity"));
        // A direct connection stores host:port as the enterprise number and sets the
        // specified-room flag.
        assertEquals("127.0.0.1:" + server.port, SpManager.getInstance().getEnterpriseNo());
        assertTrue(SpManager.getInstance().isConnectInSpecifiedRoom());
    }

    @Test
    public void storedNumberAndLoginRefreshTheTokenOpenMainAndNextLaunchSendsTheLog() throws Exception {
        // Accepted agreement, enterprise number and saved login let the launch skip setup and go
        // straight to boot.
        SpManager.getInstance().setAgreementAccepted(true);
        SpManager.getInstance().setEnterpriseNo("1001");
        SpManager.getInstance().saveLoginModel(new Gson().fromJson(
                "{\"token\":\"token-u1\",\"userUID\":\"u1\",\"userName\":\"alice\"}", LoginModel.class));
        app.launch();
        assertTrue(on("MainActivity"));
        // The stored token must have been replaced by a refresh during boot.
        assertFalse("token-u1".equals(SpManager.getInstance().getLoginModel().getToken()));
        // One connected client on the server means the IM connection is up.
        assertTrue(app.runUntil(() -> server.connectedClients() == 1));

        // the next launch sends the recent log, with this token refresh, to the server it booted against
        app.launch();
        assertTrue(app.runUntil(() -> server.objects.containsKey("logs/1001-alice")));
        assertTrue(new String(server.objects.get("logs/1001-alice"), StandardCharsets.UTF_8).contains("api/auth/refreshToken"));
    }

    @Test
    public void lowStorageShowsTipsThenTheExitDialog() throws Exception {
        // Re-preparing with 4096 overrides the storage size set in setup.
        AppDriver.prepare("127.0.0.1:" + server.port, 4096);
        app.launch();
        assertTrue(app.runUntil(() -> app.dialog() != null));
        assertTrue(AppDriver.texts(app.dialog().getWindow().getDecorView()).contains("The device storage is too low to use the app."));
        app.press("OK");
        assertTrue(app.runUntil(() -> app.dialog() != null
                && AppDriver.texts(app.dialog().getWindow().getDecorView()).contains("Exit app")));
    }

    @Test
    public void failingBootShowsTheErrorPopupWhoseResetOpensSettings() throws Exception {
        SpManager.getInstance().setAgreementAccepted(true);
        SpManager.getInstance().setEnterpriseNo("nope");
        app.launch();
        assertTrue(app.runUntil(() -> app.dialog() != null
                && AppDriver.texts(app.dialog().getWindow().getDecorView()).contains("Change server")));
        // a retry that can't reach the server shows the popup once more, without its loading dialog
        server.stop();
        app.press("Retry");
        assertTrue(app.runUntil(() -> app.dialog() != null
                && AppDriver.texts(app.dialog().getWindow().getDecorView()).contains("Change server")));
        // No progress dialog may still be showing after the failed retry.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        app.press("Change server");
        assertTrue(on("UrlSettingActivity"));
        // Change server clears the stored enterprise number before opening the settings.
        assertEquals("", SpManager.getInstance().getEnterpriseNo());
    }
}
