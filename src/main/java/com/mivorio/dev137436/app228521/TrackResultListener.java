package com.mivorio.dev137436.app228521;

/**
 * Applies loaded metadata to AudioService: a non-empty result replaces the current item's artist
 * and refreshes the notification and listeners. onTrackInfoLoaded runs even for an empty or null
 * result.
 */
final class TrackResultListener
		implements MetadataResultListener {
	final AudioService service;

	TrackResultListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onMetadataLoaded(MetadataResult result) {

		if (result != null && result != MetadataResult.empty()) {
			AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
			builder.artist = result.getArtist();
			service.currentItem = builder.build();
			service.updateNotification(service.getNotificationText());
			service.notifyTrackChanged();
		}
		service.onTrackInfoLoaded();
	}
}
