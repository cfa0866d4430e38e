/*
 * Robolectric tests that run UploadManager uploads against a local BackendServer. They check the
 * order of listener events, whether callbacks arrive on the main looper, and whether the stored
 * object decrypts back to the source bytes. Each test builds its own manager through reflection
 * after storing a BootInfo whose config type selects the storage path. Listener events go into a
 * shared list, which awaitEnd polls while draining the main looper. Setup writes fresh source
 * files and starts the server, and teardown stops it.
 */
package com.dalletor.base.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dalletor.base.oss.core.UploadResult;
import com.dalletor.base.utils.SpManager;
import com.dalletor.jimsdk.http.HttpEngine;
import com.dalletor.jimsdk.model.BootInfo;
import com.dalletor.jimsdk.model.ConfigInfo;
import com.google.gson.Gson;
import com.owen.im.utils.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {
    /**
     * Both source files get these same bytes, so every decrypted upload is compared against this
     * one array.
     */
    private static final byte[] CONTENT = "picture bytes".getBytes(StandardCharsets.UTF_8);
    private BackendServer server;
    private File file;
    private File clip;
    /**
     * Thread-safe because callbacks may come from upload threads while the test thread reads; an
     * entry such as "start t0true" ends with whether the call ran on the main looper.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Written by onSuccess and read by the test thread after awaitEnd; it keeps only the latest
     * success.
     */
    private volatile UploadResult result;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server choose a free port, which is then read back through baseUrl and
        // port.
        server = BackendServer.start(0);
        HttpEngine.init(RuntimeEnvironment.getApplication(), server.baseUrl());
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Files.write(file.toPath(), CONTENT);
        // A second source with a video extension and a name containing a space and parentheses.
        clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip (1).mp4");
        Files.write(clip.toPath(), CONTENT);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A manager for a stored config of this type, built as getInstance() builds its one. */
    private UploadManager manager(String configType) throws Exception {
        // Every endpoint in the config points at the local server, so requests land there
        // whichever storage type is chosen.
        String endPoint = "http://127.0.0.1:" + server.port;
        BootInfo bootInfo = new BootInfo();
        bootInfo.setConfigInfo(new Gson().fromJson("{\"oss_config_type\":\"" + configType + "\",\"oss_config_end_point\":\""
                + endPoint + "\",\"oss_config_bucket_name\":\"im-files\",\"oss_config_region_id\":\"local\","
                + "\"oss_obs_end_point\":\"" + endPoint + "\",\"oss_obs_bucket_name\":\"im-files\"}", ConfigInfo.class));
        // The config is stored first so that the manager constructed next reads it.
        SpManager.getInstance().setBootInfo(bootInfo);
        // Reflection reaches the declared no-argument constructor, so each call yields a fresh
        // manager with only this listener.
        Constructor<UploadManager> constructor = UploadManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        UploadManager manager = constructor.newInstance();
        manager.addListener(new UploadListener() {
            @Override
            public void onStart(String tag) {
                events.add("start " + tag + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onProgress(String tag, long progress, long total) {
                events.add("progress " + tag + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onSuccess(String tag, UploadResult uploadResult) {
                result = uploadResult;
                events.add("success " + tag);
            }

            @Override
            public void onFailure(String tag, Exception error) {
                events.add("failure " + tag);
            }
        });
        return manager;
    }

    private void awaitEnd(String tag) throws InterruptedException {
        // Polls every 10 ms for up to 30 s; idling the main looper delivers callbacks posted to
        // it, which would otherwise never run.
        long end = System.currentTimeMillis() + 30000;
        while (!events.contains("success " + tag) && !events.contains("failure " + tag)) {
            assertTrue("upload did not end", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Fetches the object from the URL the upload reported, and decrypts it. */
    private byte[] decryptStored() throws Exception {
        byte[] stored;
        try (java.io.InputStream in = new java.net.URL(result.getUrl()).openStream()) {
            stored = in.readAllBytes();
        }
        // The stored object is a 16-byte IV followed by AES-CBC ciphertext; the key is the 16-byte
        // MD5 of the device secret key string.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("MD5").digest(DeviceUtil.getSecretKey().getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(stored, 16)));
        return cipher.doFinal(stored, 16, stored.length - 16);
    }

    @Test
    public void configTypeZeroUploadsTheEncryptedFileWithoutCredentials() throws Exception {
        manager("0").upload(file.getPath(), OssPathFactory.TYPE_IMAGE, "t0");
        awaitEnd("t0");
        // onStart must come first and on the main looper, as the "true" suffix shows.
        assertEquals("start t0true", events.get(0));
        assertTrue(events.contains("progress t0true"));
        assertEquals("success t0", events.get(events.size() - 1));
        assertTrue(result.getObjectName().startsWith("im/image/"));
        assertArrayEquals(CONTENT, decryptStored());
    }

    @Test
    public void everyStsStorageTypeUploadsWithTheStsTokenToTheUrlItReports() throws Exception {
        // Types 1 to 4 each upload both files; events and result carry over between iterations, so
        // every check uses a distinct tag.
        for (String type : new String[]{"1", "2", "3", "4"}) {
            for (File source : new File[]{file, clip}) {
                String tag = "t" + type + source.getName();
                manager(type).upload(source.getPath(), OssPathFactory.TYPE_VOICE, tag);
                awaitEnd(tag);
                assertTrue(tag + ": " + events, events.contains("success " + tag));
                // The server keys objects as bucket name, a slash, then the object name.
                assertTrue(server.objects.containsKey("im-files/" + result.getObjectName()));
                assertArrayEquals(CONTENT, decryptStored());
            }
        }
    }

    @Test
    public void missingPathOrTagAndStsFailureEndInFailure() throws Exception {
        UploadManager manager = manager("2");
        // The empty-tag upload fails as "failure " with a trailing space, which is the event
        // checked below.
        manager.upload("", 1, "empty-path");
        manager.upload(file.getPath(), 1, "");
        awaitEnd("empty-path");
        assertTrue(events.contains("failure "));
        // With the server down, the credential request cannot succeed, so the next upload must end
        // in failure.
        server.stop();
        manager.upload(file.getPath(), 1, "no-sts");
        awaitEnd("no-sts");
        assertEquals("failure no-sts", events.get(events.size() - 1));
    }
}
