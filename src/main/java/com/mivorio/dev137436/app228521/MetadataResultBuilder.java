package com.mivorio.dev137436.app228521;

/**
 * Collects the tag values read by the metadata tasks; values are kept as given, null included.
 * The tasks also pass title, duration and genre, which nothing reads, so they are not kept.
 */
final class MetadataResultBuilder {
    String artist;
    String album;
    String year;

    /**
     * The value is ignored so that callers can chain every tag call. Only artist, album and year
     * reach MetadataResult.
     */
    MetadataResultBuilder title(String value) {
        return this;
    }

    MetadataResultBuilder artist(String value) {
        artist = value;
        return this;
    }

    MetadataResultBuilder album(String value) {
        album = value;
        return this;
    }

    MetadataResultBuilder year(String value) {
        year = value;
        return this;
    }

    MetadataResultBuilder duration(String value) {
        return this;
    }

    MetadataResultBuilder genre(String value) {
        return this;
    }

    /**
     * Each call makes a new result, so later setter calls do not change results already built.
     */
    MetadataResult build() {
        return new MetadataResult(this);
    }
}
