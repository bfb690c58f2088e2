package com.mivorio.dev137436.app228521;

/**
 * Applies stream metadata to the current item and schedules the next metadata poll with retry
 * limits.
 */
final class StreamTitleListener
		implements MetadataListener {
	final AudioService service;

	StreamTitleListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onMetadata(String s, String s1) {
		// Floor for the success poll interval: whatever the constants hold, a found title is never
		// re-polled sooner than 10 seconds.
		long l1 = 10000L;
		boolean flag = NetUtils.isNetworkAvailable(service);
		long l;
		if (flag)
			l = AudioService.METADATA_POLL_INTERVAL;
		else
			l = AudioService.METADATA_POLL_INTERVAL_OFFLINE;
		if (l < l1)
			l = l1;
		// The first value wins when usable; "unspecified" in any letter case counts as no value.
		if (s != null && !"".equals(s) && !"unspecified".equalsIgnoreCase(s)) {
			if (service.currentItem == null || !s.equals(service.currentItem.getArtist())) {
				AudioService audioservice;
				AudioItemBuilder builder;
				audioservice = service;
				builder = new AudioItemBuilder(service.currentItem);
				builder.artist = s;
				audioservice.currentItem = builder.build();
				service.updateNotification(service.getNotificationText());
				service.notifyTrackChanged();
			}
			// A usable first value is a success; the retry counter is left as it is.
			service.onMetadataFound();
		} else {
			// The second value is only a fallback, and its use still counts as a retry.
			if (s1 != null && !"".equals(s1)
					&& !"unspecified".equalsIgnoreCase(s1)
					&& (service.currentItem == null || !s1.equals(service.currentItem.getArtist()))) {
				AudioItemBuilder builder1;
				AudioService audioservice1 = service;
				builder1 = new AudioItemBuilder(service.currentItem);
				builder1.artist = s1;
				audioservice1.currentItem = builder1.build();
				service.updateNotification(service.getNotificationText());
				service.notifyTrackChanged();
			}
			service.metadataRetryCount = 1 + service.metadataRetryCount;
			if (flag)
				l1 = AudioService.METADATA_RETRY_INTERVAL;
			else
				l1 = AudioService.METADATA_RETRY_INTERVAL_OFFLINE;
			// Retry waits are capped at 60 seconds, so a retry constant of 90000 gives 60000.
			if (l1 > 60000L)
				l1 = 60000L;
			l = l1;
		}
		// Cancels before rescheduling so two polls never run at once.
		service.cancelMetadataPoll();
		int i = 0;
		if (flag)
			i = AudioService.METADATA_MAX_RETRIES;
		else
			i = AudioService.METADATA_MAX_RETRIES_OFFLINE;
		// Once metadataRetryCount reaches the online or offline maximum, polling stops.
		if (service.metadataRetryCount < i)
			service.scheduleMetadataPoll(service.currentItem.getUri(), l);
		service.onMetadataPollDone();
	}
}
