/*
 * Runs SetRingtoneService.onHandleIntent directly with an intent built as the station screens
 * build it, and returns the action of the last broadcast it sends. A content provider registered
 * under the media authority answers every insert with entry 1, and the bytes written to that entry
 * are collected. The asset test checks the broadcast, the default notification sound and that the
 * collected bytes match the asset's length. The URL test gives a track URL with no server started
 * and expects the error action.
 */
package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * Prefix of the extra keys and broadcast actions the service uses.
	 */
	private static final String P = "com.mivorio.dev137436.app228521.SetRingtoneService.";

	/** Stands in for the device's media store: every sound added is entry 1. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Every insert returns entry 1 under the given uri, so SOUND is where the service
			// writes.
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public String getType(Uri uri) {
			return "audio/mpeg";
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}
	}

	private static final Uri SOUND = Uri.parse("content://media/external/audio/media/1");
	/**
	 * Collects the bytes the service writes to SOUND.
	 */
	private final ByteArrayOutputStream copy = new ByteArrayOutputStream();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Writes to SOUND through the resolver go into copy.
		shadowOf(app.getContentResolver()).registerOutputStream(SOUND, copy);
	}

	/** Starts the service the way the station screens do and returns the action it answers. */
	private String setSound(SourceType type, String uri, int ringtoneType) {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.sourceType = type;
		builder.uri = uri;
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra(P + "AUDIO_ITEM", builder.build());
		intent.putExtra(P + "AUDIO_FOLDER", "");
		intent.putExtra(P + "RINGTONE_TYPE", ringtoneType);
		// onHandleIntent runs on the test thread, so its work is done when it returns; the idle
		// then runs anything it posted to the main looper.
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast counts; any earlier one is ignored.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void assetTrackBecomesTheNotificationSound() throws Exception {
		assertEquals(P + "RINGTONE_SET", setSound(SourceType.ASSET, "radio14383_jingle.mp3", RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(SOUND, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
		// The copy must be exactly as long as the asset file.
		assertEquals(app.getAssets().openFd("radio14383_jingle.mp3").getLength(), copy.size());
	}

	@Test
	public void unreadableTrackEndsInError() {
		assertEquals(P + "ERROR", setSound(SourceType.URI, "http://localhost:8765/radio14383/track1.mp3", RingtoneManager.TYPE_ALARM));
	}
}
