/*
 * Wraps the platform AudioManager focus calls for the music stream and turns focus changes into
 * AudioFocusListener callbacks. requestFocus and abandonFocus return true only when the system
 * answers AUDIOFOCUS_REQUEST_GRANTED. The system then calls onAudioFocusChange on this object,
 * which forwards a gain, a duckable loss or a full loss to the listener.
 */
package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager audioManager;
	AudioFocusListener listener;

	public AudioFocusHelper(final Context context, final AudioFocusListener focusListener) {
		super();
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		listener = focusListener;
	}

	public final boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}

	public final boolean requestFocus(final int focusGainType) {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusGainType);
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		// With a null listener every focus change is ignored. Change codes other than the four
		// handled below are dropped as well, for example a transient gain.
		if (listener != null) {
			switch(focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN: {
					listener.onFocusGained();
					break;
				}
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
					listener.onFocusLost(true);
					break;
				}
				// Falls through: permanent and transient loss are handled alike as
				// onFocusLost(false).
				case AudioManager.AUDIOFOCUS_LOSS: {
				}
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
					listener.onFocusLost(false);
					break;
				}
			}
		}
	}
}
