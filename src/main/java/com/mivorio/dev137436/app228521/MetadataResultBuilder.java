package com.mivorio.dev137436.app228521;

/**
 * Collects the tag values read by the metadata tasks; values are kept as given, null included.
 */
final class MetadataResultBuilder {
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;

    MetadataResultBuilder title(String value) {
        title = value;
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
        duration = value;
        return this;
    }

    MetadataResultBuilder genre(String value) {
        genre = value;
        return this;
    }

    MetadataResult build() {
        return new MetadataResult(this);
    }
}
