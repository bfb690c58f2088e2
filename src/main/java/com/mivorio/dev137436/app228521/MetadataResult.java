package com.mivorio.dev137436.app228521;

/**
 * Tag metadata of one audio file, built by MetadataResultBuilder; empty() is the shared "nothing
 * read" value, compared with ==.
 */
final class MetadataResult {
    /**
     * All three fields are null here. A result built separately from an untouched builder is a
     * different object, so it does not match this one with ==.
     */
    private static final MetadataResult EMPTY = new MetadataResultBuilder().build();

    final String artist;
    final String album;
    final String year;

    MetadataResult(MetadataResultBuilder builder) {
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
    }

    static MetadataResult empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
