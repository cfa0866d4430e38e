/*
 * Wraps a file's input stream and, after each read that returns data, adds the byte count to a
 * running total and passes it, the expected total and the upload tag to the callback.
 */
package com.dalletor.base.oss.core.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream that reports to the callback how much of it was read.
 */
public class ProgressInputStream extends FilterInputStream {
    private final UploadCallback callback;
    private final String tag;
    private final long total;
    private long read;

    public ProgressInputStream(InputStream in, long total, UploadCallback callback, String tag) {
        super(in);
        this.total = total;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            advance(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        // A read of 0 or -1 adds nothing, so no progress event fires at end of stream.
        if (count > 0) {
            advance(count);
        }
        return count;
    }

    private void advance(long count) {
        // Reading a 10-byte file in reads of 4 reports 4/10, then 8/10, then 10/10.
        read += count;
        callback.onProgress(tag, read, total);
    }
}
