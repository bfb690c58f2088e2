/*
 * Receives stream status for an item and replaces the loading dialog with the track-info dialog.
 * It fills the title and status text from the result, falling back to the item's title alone when
 * no status came back.
 */
package com.mivorio.dev137436.app228521;

final class StreamInfoCallback implements StreamInfoListener {

    final Radio55521 radio;
    final AudioItem item;

    StreamInfoCallback(Radio55521 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void handleResult(StreamInfo info) {
        radio.removeDialog(Radio55521.DIALOG_GET_TRACK_INFO);
        radio.clearTrackInfoTask();

        // Null, or a result that is the very object StreamInfo.empty() returns, counts as no
        // result.
        if (info == null || info == StreamInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            final String lineSeparator = System.getProperty("line.separator");
            // A song title is appended after a blank line; for example, item title Jazz and song
            // Blue give Jazz, an empty line, then Blue.
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() +
                        lineSeparator + lineSeparator +
                        info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Five lines, each from a string resource: online or offline, then current and unique
            // listeners, peak listeners, maximum listeners and bitrate.
            radio.trackInfoShoutcast = 
                (info.isOnline() ? radio.getString(R.string.metadata_status_online) :
                    radio.getString(R.string.metadata_status_offline)) + lineSeparator +
                radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + lineSeparator +
                radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + lineSeparator +
                radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + lineSeparator +
                radio.getString(R.string.metadata_bitrate, info.getBitrate());
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoItem();
        radio.showDialog(Radio55521.DIALOG_SHOW_TRACK_INFO);
    }
}
