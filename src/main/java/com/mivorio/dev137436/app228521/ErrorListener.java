package com.mivorio.dev137436.app228521;

import android.os.Handler;

final class ErrorListener
		implements StreamInfoListener {
	final AudioService service;

	ErrorListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void handleResult(StreamInfo info) {
		if (info != null && info != StreamInfo.empty()) {
			// An offline stream gets its own message, and no restart is tried.
			if (!info.isOnline()) {
				service.showError(
						service.getString(R.string.shoutcast_stream_offline));
				return;
			}
			// A reachable stream is restarted once after 100 ms; the player is reset and the state
			// set to Stopped before that post runs.
			if (!service.retryAttempted) {
				Handler handler = service.handler;
				Runnable runnable = service.restartRunnable;
				long l = 100L;
				handler.postDelayed(runnable, l);
				service.playerControls.reset();
				service.playbackState = PlaybackState.Stopped;
				service.notifyStateChanged();
				return;
			}

			// The restart was already used, so this is reported as an error.
			service.showError(
					service
							.getString(R.string.error_accessing_audio_file));
			return;
		}
		service.showError(
				service.getString(R.string.error_accessing_audio_file));
	}
}
