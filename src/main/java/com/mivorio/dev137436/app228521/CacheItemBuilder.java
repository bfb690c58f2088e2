/*
 * Mutable holder for CacheItem fields. Build one empty, or copy an existing item, change the
 * fields, then call build(), which hands the builder to the CacheItem constructor.
 */
package com.mivorio.dev137436.app228521;

public final class CacheItemBuilder {
    CacheStatus state;
    int version = 0;
    boolean cached = false;

    String path = "";

    public CacheItemBuilder() {
    }

    public CacheItemBuilder(CacheItem item) {
        this.version = item.version;
        this.state = item.state;
        this.cached = item.cached;
        this.path = item.path;
    }

    public final CacheItem build() {
        return new CacheItem(this);
    }
}
