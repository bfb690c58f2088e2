/*
 * Opens the track-info dialog using only the item's title and description: the loading dialog,
 * pending task and item are cleared first, the other fields are blanked, scroll is reset and
 * showingTrackInfo is set.
 */
package com.mivorio.dev137436.app228521;

final class ShowTrackInfoRunnable implements Runnable {

    final Radio14383 radio;
    final AudioItem item;

    ShowTrackInfoRunnable(Radio14383 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(Radio14383.DIALOG_GET_TRACK_INFO);
        radio.clearTrackInfoTask();
        radio.clearTrackInfoItem();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.showDialog(Radio14383.DIALOG_SHOW_TRACK_INFO);
    }
}
