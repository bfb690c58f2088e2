/*
 * Runs when the metadata lookup finishes: the loading dialog and task are cleared first, then the
 * fields are filled, and the pending item is cleared just before the info dialog opens.
 */
package com.mivorio.dev137436.app228521;

/**
 * Copies loaded metadata into the track-info fields and shows the track-info dialog.
 */
final class Radio55521TrackInfoCallback implements MetadataResultListener {

    final Radio55521 radio;
    final AudioItem item;

    Radio55521TrackInfoCallback(Radio55521 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(MetadataResult result) {
        // Drops the loading dialog before the info dialog is shown.
        radio.removeDialog(Radio55521.DIALOG_GET_TRACK_INFO);
        radio.clearTrackInfoTask();

        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings; the title and description
        // always come from the item.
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
        radio.showDialog(Radio55521.DIALOG_SHOW_TRACK_INFO);
    }
}
