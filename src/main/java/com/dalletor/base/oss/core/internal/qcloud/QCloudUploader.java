/*
 * Puts a local file to Tencent COS with one signed HTTP PUT through OkHttp. putObject works out
 * the signed path, the Host value and the URL from the model's end point, bucket and object name.
 * It streams the file as the body and signs the request with sign(), which chains two HMAC-SHA1
 * steps keyed by the STS secret, while the STS token travels in its own header. A non-2xx answer
 * throws; on success the object name and the URL put to come back.
 */
package com.dalletor.base.oss.core.internal.qcloud;

import com.dalletor.base.oss.core.RealBaseUploader;
import com.dalletor.base.oss.core.UploadClient;
import com.dalletor.base.oss.core.UploadModel;
import com.dalletor.base.oss.core.UploadResult;
import com.dalletor.base.oss.core.internal.ProgressInputStream;
import com.dalletor.base.utils.ThirdPartHttpsUtil;
import com.owen.im.utils.HexDump;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads to Tencent COS with the STS credentials: COS's PUT Object over HTTP, signed as COS asks
 * (no COS SDK runs here). The bucket is the host's first label, or, for an IP end point, the first
 * path segment. The object's URL is the one it was put to.
 */
public class QCloudUploader extends RealBaseUploader {
    /**
     * Lifetime of a signature: the key time runs from now to now plus 600 seconds.
     */
    private static final long SIGN_SECONDS = 600;

    public QCloudUploader(UploadClient client, UploadModel model) {
        super(client, model);
    }

    @Override
    public UploadResult putObject(UploadModel model) throws Exception {
        String host = extractHost(model.getEndPoint());
        boolean pathStyle = host.matches("[0-9.]+") || host.equals("localhost");
        String bucketPath = pathStyle ? "/" + model.getBucketName() : "";
        String path = bucketPath + "/" + model.getObjectName();
        String hostHeader = (pathStyle ? "" : model.getBucketName() + ".") + model.getEndPoint().replaceFirst("^[a-z]+://", "");
        String url = extractScheme(model.getEndPoint()) + "://" + hostHeader + bucketPath + "/" + encodedObjectName(model);

        File file = new File(model.getPath());
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Each writeTo opens the file afresh, so a body written a second time starts again
                // from byte zero; both streams close even when the sink fails.
                try (InputStream in = new ProgressInputStream(new FileInputStream(file), file.length(), callback, model.getTag());
                     Source source = Okio.source(in)) {
                    sink.writeAll(source);
                }
            }
        };
        Request request = new Request.Builder().url(url).put(body)
                .header("Authorization", sign(model, path, hostHeader))
                .header("x-cos-security-token", model.getSecurityToken())
                .build();
        // Derived from the shared third-party client, so its SSL setup is kept; only the connect
        // and write timeouts come from the upload client, in milliseconds.
        OkHttpClient http = ThirdPartHttpsUtil.getClient().newBuilder()
                .connectTimeout(client.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(client.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .build();
        // try-with-resources closes the response; its body is never read.
        try (Response response = http.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("COS put " + url + ": HTTP " + response.code());
            }
        }
        return new UploadResult(model.getObjectName(), url);
    }

    /** COS request signature (q-sign-algorithm=sha1) over the method, the unencoded path and the host header. */
    private String sign(UploadModel model, String path, String host) throws Exception {
        // Key time in seconds: at now = 1000 it is "1000;1600", and it serves as both q-sign-time
        // and q-key-time.
        long now = System.currentTimeMillis() / 1000;
        String keyTime = now + ";" + (now + SIGN_SECONDS);
        // The sign key is the hex HMAC of the key time under the secret, and that hex string is
        // itself the key of the final HMAC.
        String signKey = hmacSha1(model.getAccessKeySecret(), keyTime);
        // Lowercase method, the path, an empty parameter line, then the one signed header, host,
        // URL-encoded; the header list in the result names only host to match.
        String httpString = "put\n" + path + "\n\nhost=" + java.net.URLEncoder.encode(host, "UTF-8") + "\n";
        String stringToSign = "sha1\n" + keyTime + "\n"
                + HexDump.toHexString(MessageDigest.getInstance("SHA-1").digest(httpString.getBytes(StandardCharsets.UTF_8))) + "\n";
        return "q-sign-algorithm=sha1&q-ak=" + model.getAccessKeyId() + "&q-sign-time=" + keyTime + "&q-key-time=" + keyTime
                + "&q-header-list=host&q-url-param-list=&q-signature=" + hmacSha1(signKey, stringToSign);
    }

    private static String hmacSha1(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // Hex of the 20-byte digest, so 40 characters.
        return HexDump.toHexString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
