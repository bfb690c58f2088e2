/*
 * Runs when a track's metadata lookup finishes: removes dialog 3, copies title and description
 * from the item and artist, album and year from the result into Radio55522's fields, then shows
 * dialog 2 once they are filled.
 */
package com.mivorio.dev137436.app228521;

/**
 * Fills Radio55522's track-info fields from loaded metadata and opens the info dialog.
 */
final class AudioMetadataCallback implements MetadataResultListener {

    final Radio55522 radio;
    final AudioItem item;

    AudioMetadataCallback(Radio55522 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(MetadataResult result) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        radio.trackInfoTitle = item.getTitle();
        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoItem();
        radio.showDialog(2);
    }
}
