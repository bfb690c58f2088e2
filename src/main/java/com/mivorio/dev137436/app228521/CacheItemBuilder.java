package com.mivorio.dev137436.app228521;

/**
 * Mutable copy of CacheItem fields; build() makes a new item from them.
 */
public final class CacheItemBuilder {
    CacheStatus state;
    int position = 0;
    boolean cached = false;

    String name = "";

    public CacheItemBuilder() {
    }

    public CacheItemBuilder(CacheItem item) {
        // The item must not be null.
        this.position = item.position;
        this.state = item.state;
        this.cached = item.cached;
        this.name = item.name;
    }

    public final CacheItem build() {
        return new CacheItem(this, (byte) 0);
    }
}
