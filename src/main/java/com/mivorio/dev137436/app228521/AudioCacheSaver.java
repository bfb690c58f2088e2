package com.mivorio.dev137436.app228521;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the map it is given to a cache file in app-private storage on its worker thread and
 * answers with SAVED or ERROR, each with the file name.
 */
public class AudioCacheSaver extends IntentService {
	static final String BROADCAST_SAVED = "com.mivorio.dev137436.app228521.AudioCacheSaver.broadcast.SAVED";
	static final String BROADCAST_ERROR = "com.mivorio.dev137436.app228521.AudioCacheSaver.broadcast.ERROR";

	public AudioCacheSaver() {
		super(AudioCacheSaver.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheLoader.EXTRA_FILENAME);
		AudioCacheMap map = intent.getParcelableExtra(AudioCacheLoader.EXTRA_AUDIO_CACHE);
		// The reply starts as SAVED and changes to ERROR only if writing or closing fails.
		Intent reply = new Intent(BROADCAST_SAVED);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(AudioCacheLoader.EXTRA_FILENAME, fileName);
		try {
			// MODE_PRIVATE replaces any existing file, so every save writes the whole map.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
			try {
				map.writeTo(out);
			} finally {
				// Closing flushes the buffer; a failure at this point also reports ERROR.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			reply.setAction(BROADCAST_ERROR);
		}
		sendBroadcast(reply);
	}
}
