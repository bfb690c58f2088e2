/*
 * Handles a polled stream status for AudioService. A non-empty song title updates the current
 * item's artist, the notification and listeners when it changed, then schedules the next poll. A
 * missing status or title makes the service reload the stream source instead.
 */
package com.mivorio.dev137436.app228521;

final class TrackChangeListener
		implements StreamInfoListener {
	final AudioService service;

	TrackChangeListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void handleResult(StreamInfo info) {
		// Any pending poll is cancelled first, so each result leaves at most the one poll
		// scheduled below.
		service.cancelTrackInfoPoll();
		if (info != null && info != StreamInfo.empty()) {
			String songTitle = info.getSongTitle();
			if (songTitle != null && !"".equals(songTitle)) {
				// When currentItem is null it is always rebuilt here, so the getUri() call below
				// has an item to read.
				if (service.currentItem == null || !songTitle.equals(service.currentItem.getArtist())) {
					AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
					builder.artist = songTitle;
					service.currentItem = builder.build();
					service.updateNotification(service.getNotificationText());
					service.notifyTrackChanged();
				}
				long interval;
				if (NetUtils.isNetworkAvailable(service))
					interval = AudioService.TRACK_POLL_INTERVAL;
				else
					interval = AudioService.TRACK_POLL_INTERVAL_OFFLINE;
				service.scheduleTrackInfoPoll(service.currentItem.getUri(), interval);
				return;
			}
		}
		if (service.streamSource != null)
			service.loadStream(service.streamSource.getUri());
	}
}
