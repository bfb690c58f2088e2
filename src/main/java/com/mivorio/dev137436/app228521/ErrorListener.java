/*
 * Decides how AudioService reacts to a stream status fetched after a playback error. It shows an
 * offline or generic error message, or, on the first failure, schedules a restart after 100 ms and
 * resets playback to Stopped.
 */
package com.mivorio.dev137436.app228521;

final class ErrorListener
		implements StreamInfoListener {
	final AudioService service;

	ErrorListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void handleResult(StreamInfo info) {
		if (info != null && info != StreamInfo.empty()) {
			if (!info.isOnline()) {
				service.showError(
						service.getString(R.string.shoutcast_stream_offline));
				return;
			}
			if (!service.retryAttempted) {
				// The restart is posted before the player is reset and the state change is
				// broadcast, so listeners see Stopped before the restart runs.
				service.handler.postDelayed(service.restartRunnable, 100L);
				service.playerControls.reset();
				service.playbackState = PlaybackState.Stopped;
				service.notifyStateChanged();
				return;
			}

			service.showError(
					service
							.getString(R.string.error_accessing_audio_file));
			return;
		}
		service.showError(
				service.getString(R.string.error_accessing_audio_file));
	}
}
