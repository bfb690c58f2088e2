/*
 * Shows the track-info dialog from the item alone. It removes the loading dialog and clears the
 * pending task and item, fills the title and description from the item, blanks the other fields,
 * resets scroll and marks the dialog shown.
 */
package com.mivorio.dev137436.app228521;

final class Radio55521ShowTrackInfoRunnable implements Runnable {

    final Radio55521 radio;
    final AudioItem item;

    Radio55521ShowTrackInfoRunnable(Radio55521 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(Radio55521.DIALOG_GET_TRACK_INFO);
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
        radio.showDialog(Radio55521.DIALOG_SHOW_TRACK_INFO);
    }
}
