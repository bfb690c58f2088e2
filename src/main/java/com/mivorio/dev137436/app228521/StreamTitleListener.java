/*
 * Handles each metadata reading for the playing stream in AudioService. A usable title, or else
 * the station name, replaces the current item's artist and refreshes the notification and
 * listeners before the next poll is scheduled. Readings without a title count as retries, and
 * polling stops once the retry count reaches the network-dependent maximum.
 */
package com.mivorio.dev137436.app228521;

final class StreamTitleListener
		implements MetadataListener {
	final AudioService service;

	StreamTitleListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onMetadata(String title, String stationName) {
		long l1 = 10000L;
		boolean networkAvailable = NetUtils.isNetworkAvailable(service);
		long interval;
		if (networkAvailable)
			interval = AudioService.METADATA_POLL_INTERVAL;
		else
			interval = AudioService.METADATA_POLL_INTERVAL_OFFLINE;
		// The regular interval is at least 10000 ms; for example, a 5000 ms constant would be
		// polled every 10000 ms.
		if (interval < l1)
			interval = l1;
		// An empty title, or "unspecified" in any letter case, counts as no title.
		if (title != null && !"".equals(title) && !"unspecified".equalsIgnoreCase(title)) {
			if (service.currentItem == null || !title.equals(service.currentItem.getArtist())) {
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.artist = title;
				service.currentItem = builder.build();
				service.updateNotification(service.getNotificationText());
				service.notifyTrackChanged();
			}
			// A usable first value is a success, which resets the retry count.
			service.onMetadataFound();
		} else {
			if (stationName != null && !"".equals(stationName)
					&& !"unspecified".equalsIgnoreCase(stationName)
					&& (service.currentItem == null || !stationName.equals(service.currentItem.getArtist()))) {
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.artist = stationName;
				service.currentItem = builder.build();
				service.updateNotification(service.getNotificationText());
				service.notifyTrackChanged();
			}
			service.metadataRetryCount = 1 + service.metadataRetryCount;
			if (networkAvailable)
				l1 = AudioService.METADATA_RETRY_INTERVAL;
			else
				l1 = AudioService.METADATA_RETRY_INTERVAL_OFFLINE;
			// The retry interval is capped at 60000 ms and replaces the regular one; the 10000 ms
			// floor does not apply here.
			if (l1 > 60000L)
				l1 = 60000L;
			interval = l1;
		}
		// Any pending poll is cancelled before a new one may be scheduled.
		service.cancelMetadataPoll();
		int maxRetries;
		if (networkAvailable)
			maxRetries = AudioService.METADATA_MAX_RETRIES;
		else
			maxRetries = AudioService.METADATA_MAX_RETRIES_OFFLINE;
		if (service.metadataRetryCount < maxRetries)
			service.scheduleMetadataPoll(service.currentItem.getUri(), interval);
		service.onMetadataPollDone();
	}
}
