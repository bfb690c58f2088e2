package com.mivorio.dev137436.app228521;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a cache file from app-private storage on its worker thread and answers with LOADED
 * (carrying the map) or ERROR, each with the requested file name. A file that does not exist yet
 * loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {
	static final String BROADCAST_LOADED = "com.mivorio.dev137436.app228521.AudioCacheLoader.broadcast.LOADED";
	static final String BROADCAST_ERROR = "com.mivorio.dev137436.app228521.AudioCacheLoader.broadcast.ERROR";
	static final String EXTRA_FILENAME = "com.mivorio.dev137436.app228521.extra.FILENAME";
	static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev137436.app228521.extra.AUDIO_CACHE";

	public AudioCacheLoader() {
		super(AudioCacheLoader.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The reply carries the file name back so receivers can match it to the cache they asked
		// for.
		String fileName = intent.getStringExtra(EXTRA_FILENAME);
		Intent reply = new Intent();
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(EXTRA_FILENAME, fileName);
		try {
			AudioCacheMap map = new AudioCacheMap();
			// The existence check lets a missing file yield an empty LOADED map instead of an
			// ERROR.
			if (getFileStreamPath(fileName).exists()) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
				try {
					map = AudioCacheMap.readFrom(in);
				} finally {
					// The stream is closed even when parsing fails; an IOException from either
					// step becomes ERROR.
					in.close();
				}
			}
			reply.setAction(BROADCAST_LOADED);
			reply.putExtra(EXTRA_AUDIO_CACHE, map);
		} catch (IOException e) {
			e.printStackTrace();
			reply.setAction(BROADCAST_ERROR);
		}
		sendBroadcast(reply);
	}
}
