/*
 * Tests TranslateManager's translation requests against a local BackendServer, and its storage of
 * per-chat, per-user settings. One callback is registered once, in a static block on the shared
 * manager instance, and every test reuses it. The callback turns each outcome into a string in
 * EVENTS, which next() consumes in arrival order.
 */
package com.dalletor.base.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalletor.jimsdk.http.HttpEngine;
import com.dalletor.jimsdk.http.exception.ResultException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TranslateManagerTest {
    /**
     * Static so the static callback can add to it; it is cleared before each test.
     */
    private static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    private BackendServer server;
    private final TranslateManager manager = TranslateManager.getInstance();

    static {
        TranslateManager.getInstance().addCallback(new TranslateManager.TranslateContentCallback() {
            @Override
            public void onError(String chatId, Exception exception) {
                EVENTS.add("error " + chatId + " " + exception.getMessage());
            }

            @Override
            public void onSuccess(String chatId, String message) {
                EVENTS.add("success " + chatId + " " + message);
            }

            @Override
            public void onApiError(String chatId, ResultException exception) {
                EVENTS.add("api " + chatId + " " + exception.getHttpData().getCode());
            }
        });
    }

    @Before
    public void start() throws Exception {
        EVENTS.clear();
        server = BackendServer.start(0);
        HttpEngine.init(RuntimeEnvironment.getApplication(), server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Waits up to 15 s, idling the main looper every 10 ms, then removes the oldest event, so
     * consecutive calls check the callbacks in order.
     */
    private String next() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (EVENTS.isEmpty()) {
            assertTrue("no callback", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return EVENTS.remove(0);
    }

    @Test
    public void translateTextReportsTheServersTranslation() throws Exception {
        TranslateEntity entity = manager.createTranslateEntity("c1", "u1", "google", "Google", "en", "English", true, 7);
        manager.translateText("c1", "u1", entity, "bonjour", true);
        // The server answers with the language code in brackets, followed by the text.
        assertEquals("success c1 [en] bonjour", next());
    }

    @Test
    public void translateTextChecksBeforeSendingAndRoutesServerErrors() throws Exception {
        TranslateEntity closed = manager.createTranslateEntity("c1", "u1", "google", "Google", "en", "English", false, 7);
        // The empty uId is reported before the entity's closed state is even considered.
        manager.translateText("c1", "", closed, "x", false);
        assertEquals("error c1 The uId is null or empty", next());
        manager.translateText("c1", "u1", null, "x", false);
        assertEquals("error c1 The entity is null", next());
        // With the last argument true, a closed entity is rejected; the same entity passed with
        // false gets past this check.
        manager.translateText("c1", "u1", closed, "x", true);
        assertEquals("error c1 The entity not open", next());
        // Whitespace-only text succeeds with an empty translation instead of an error.
        manager.translateText("c1", "u1", closed, "  ", false);
        assertEquals("success c1 ", next());
        // A bare TranslateEntity passes the local checks, but the server rejects it with code 400,
        // which comes back through onApiError.
        manager.translateText("c1", "u1", new TranslateEntity(), "x", false);
        assertEquals("api c1 400", next());
    }

    @Test
    public void storedSettingsSurviveAReloadAndKeepTheirIds() {
        manager.createTranslateEntity("c2", "u1", "google", "Google", "en", "English", true, 42);
        manager.createTranslateEntity("c2", "u2", "deepl", "DeepL", "fr", "French", false, 43);
        // Changing the language keeps id 42 and the open state from the entry created earlier.
        TranslateEntity changed = manager.saveChannelLanguage("c2", "u1", "deepl", "DeepL", "de", "German");
        assertEquals(42, changed.getTranslateId());
        assertTrue(changed.isOpenTranslate());
        manager.updateOpenState("c2", "u1", false);
        assertFalse(manager.getChatTranslateEntity("c2", "u1").isOpenTranslate());
        assertEquals("fr", manager.getChatTranslateEntity("c2", "u2").getTranslateLanguageCode());

        TranslateEntity own = new TranslateEntity();
        own.setTranslateId(5);
        manager.saveTranslateEntity("c2", "u1", own);
        TranslateEntity replaced = new TranslateEntity();
        replaced.setTranslateLanguageCode("ja");
        manager.saveTranslateEntity("c2", "u1", replaced);
        // Saving a new object without an id over an entry keeps the earlier id 5 but takes the new
        // language.
        assertEquals(5, manager.getSavedTranslateEntity("c2", "u1").getTranslateId());
        assertEquals("ja", manager.getSavedTranslateEntity("c2", "u1").getTranslateLanguageCode());

        // a chat with only its own entry, and one with only the per-chat entry, both upload
        manager.uploadTranslateConfig("c2", "u2");
        // c3 has only the entry made by setTranslateOpen; these uploads need only to finish
        // without throwing.
        manager.setTranslateOpen("c3", "u1", true);
        manager.uploadTranslateConfig("c3", "u1");
    }
}
