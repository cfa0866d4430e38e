package com.dalletor.base.oss.core;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs uploads on a thread pool, at most MAX_RUNNING at once; the others wait in order.
 */
public class UploadDispatcher {
    private static final int MAX_RUNNING = 3;
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    private final Deque<RealBaseUploader.AsyncCall> ready = new ArrayDeque<>();
    private final Deque<RealBaseUploader.AsyncCall> running = new ArrayDeque<>();

    public void enqueue(RealBaseUploader.AsyncCall call) {
        synchronized (this) {
            ready.add(call);
        }
        promote();
    }

    /** Called once for every call that was handed to the pool, when it ends. */
    public void finished(RealBaseUploader.AsyncCall call) {
        synchronized (this) {
            running.remove(call);
        }
        promote();
    }

    private void promote() {
        Deque<RealBaseUploader.AsyncCall> starting = new ArrayDeque<>();
        synchronized (this) {
            while (!ready.isEmpty() && running.size() < MAX_RUNNING) {
                RealBaseUploader.AsyncCall call = ready.poll();
                running.add(call);
                starting.add(call);
            }
        }
        for (RealBaseUploader.AsyncCall call : starting) {
            call.enqueue(executorService);
        }
    }
}
