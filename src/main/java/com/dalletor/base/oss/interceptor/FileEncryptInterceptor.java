/*
 * Encrypts the file into a temporary copy in the app cache directory, points the model at that
 * copy and lets the rest of the chain upload it. The copy is then deleted, whether the upload
 * returned or threw.
 */
package com.dalletor.base.oss.interceptor;

import com.blankj.utilcode.util.Utils;
import com.dalletor.base.oss.core.UploadInterceptor;
import com.dalletor.base.oss.core.UploadModel;
import com.dalletor.base.oss.core.UploadResult;
import com.owen.im.utils.DeviceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the file before it is uploaded: AES-128-CBC with the app's secret key (the MD5 of
 * DeviceUtil.getSecretKey()), the random IV first in the file. The encrypted copy is what goes up,
 * and is deleted after.
 */
public class FileEncryptInterceptor implements UploadInterceptor {
    private static final int IV_LENGTH = 16;

    @Override
    public UploadResult intercept(Chain chain) throws Exception {
        UploadModel model = chain.model();
        // A fresh unique name on each call, so concurrent uploads never share a temp file.
        File encrypted = File.createTempFile("upload", ".enc", Utils.getApp().getCacheDir());
        try {
            encrypt(new File(model.getPath()), encrypted);
            return chain.proceed(model.setPath(encrypted.getAbsolutePath()));
        } finally {
            // Runs after proceed returns or throws; the result of delete is ignored.
            encrypted.delete();
        }
    }

    private static void encrypt(File source, File target) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV for each file, so two equal files give different ciphertexts.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            // The IV is written in the clear before the cipher stream wraps out, so a reader takes
            // the first 16 bytes as the IV.
            out.write(iv);
            // Closing this stream writes the final padded block and closes out; a 100-byte file
            // becomes 16 + 112 = 128 bytes.
            try (OutputStream encrypting = new CipherOutputStream(out, cipher)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    encrypting.write(buffer, 0, count);
                }
            }
        }
    }

    private static SecretKeySpec key() throws Exception {
        // MD5 yields 16 bytes, which makes this an AES-128 key.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(DeviceUtil.getSecretKey().getBytes("UTF-8")), "AES");
    }
}
