/*
 * Maps upload tags to their exchanges in a concurrent map, so threads can add, find and drop
 * entries without locking; a repeated tag replaces the earlier entry.
 */
package com.dalletor.base.oss.core.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The uploads under way, by tag.
 */
public class ExchangeFinder {
    private final Map<String, Exchange> exchanges = new ConcurrentHashMap<>();

    public void put(String tag, Exchange exchange) {
        exchanges.put(tag, exchange);
    }

    public Exchange get(String tag) {
        return exchanges.get(tag);
    }

    public void remove(String tag) {
        exchanges.remove(tag);
    }
}
