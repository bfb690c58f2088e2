package com.mivorio.dev137436.app228521;

final class TrackChangeListener
		implements StreamInfoListener {
	final AudioService service;

	TrackChangeListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void handleResult(StreamInfo info) {
		// Clears any pending poll first, so exactly one poll stays scheduled after this result.
		service.cancelTrackInfoPoll();
		// An empty or absent result counts as a failed lookup and falls through to reloading the
		// stream.
		if (info != null && info != StreamInfo.empty()) {
			String s = info.getSongTitle();
			if (s != null && !"".equals(s)) {
				// The item is rebuilt and listeners notified only when the artist text differs,
				// which avoids notification churn on repeated polls.
				if (service.currentItem == null || !s.equals(service.currentItem.getArtist())) {
					AudioService audioservice = service;
					AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
					builder.artist = s;
					audioservice.currentItem = builder.build();
					service.updateNotification(service.getNotificationText());
					service.notifyTrackChanged();
				}
				long l;
				if (NetUtils.isNetworkAvailable(service))
					l = AudioService.TRACK_POLL_INTERVAL;
				else
					l = AudioService.TRACK_POLL_INTERVAL_OFFLINE;
				// Needs currentItem to be non-null here; the branch above sets it whenever it was
				// null.
				service.scheduleTrackInfoPoll(service.currentItem.getUri(), l);
				return;
			}
		}
		// With no stream source there is nothing to reload, so polling simply stops.
		if (service.streamSource != null)
			service.loadStream(service.streamSource.getUri());
	}
}
