package com.dalletor.base.racing.enterprise;

import android.text.TextUtils;

import com.dalletor.base.utils.SpManager;

/**
 * The hosts the enterprise's navpoint is fetched from: the navpoint host and the bucket list, and
 * one alternative bucket list to switch to when those fail. All come from settings.
 */
public class BucketResolver {
    private static final BucketResolver INSTANCE = new BucketResolver();
    private boolean switched;

    public static BucketResolver getInstance() {
        return INSTANCE;
    }

    public String getNavpointHost() {
        return SpManager.getInstance().getNavpointHost();
    }

    /** The bucket list a racing starts with; it may switch once again after this. */
    public synchronized String[] getBuckets() {
        switched = false;
        return SpManager.getInstance().getBuckets().split(",");
    }

    /** The alternative list the first time, then null. */
    public synchronized String[] switchBuckets() {
        String alternative = SpManager.getInstance().getAlternativeBuckets();
        if (switched || TextUtils.isEmpty(alternative)) {
            return null;
        }
        switched = true;
        return alternative.split(",");
    }
}
