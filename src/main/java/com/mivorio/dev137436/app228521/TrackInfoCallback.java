/*
 * Handles the finished metadata lookup for an item: it clears the loading task, fills the
 * track-info fields, clears the pending item and then opens the info dialog.
 */
package com.mivorio.dev137436.app228521;

final class TrackInfoCallback implements MetadataResultListener {

    final Radio14383 radio;
    final AudioItem item;

    TrackInfoCallback(Radio14383 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(MetadataResult result) {
        // The loading dialog is removed before the info dialog is shown.
        radio.removeDialog(Radio14383.DIALOG_GET_TRACK_INFO);
        radio.clearTrackInfoTask();

        radio.trackInfoTitle = item.getTitle();
        // With a null result, artist, album and year become blank strings; the shoutcast field is
        // always blank on this path.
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
        radio.showDialog(Radio14383.DIALOG_SHOW_TRACK_INFO);
    }
}
