package com.mivorio.dev137436.app228521;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the default ringtone, notification or alarm sound: copies its sound (an asset
 * under the playlist folder, or the downloaded copy of a remote track) to shared storage, adds it
 * to the media store and sets it through RingtoneManager. Answers RINGTONE_SET, or ERROR when any
 * step fails.
 */
public class SetRingtoneService extends IntentService {
	static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev137436.app228521.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev137436.app228521.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev137436.app228521.SetRingtoneService.RINGTONE_TYPE";
	static final String RINGTONE_SET = "com.mivorio.dev137436.app228521.SetRingtoneService.RINGTONE_SET";
	static final String ERROR = "com.mivorio.dev137436.app228521.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super(SetRingtoneService.class.getSimpleName());
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time. Only IOException and
	 * SecurityException are turned into an ERROR reply.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// A missing type extra sets the ringtone rather than the notification or alarm sound.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		boolean set = false;
		try {
			InputStream in = open(item, folder);
			// The input is closed even when publishing or setting the default fails.
			try {
				Uri uri = publish(in, item, type);
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				// set becomes true only after setActualDefaultRingtoneUri returns, so a failure
				// there still replies ERROR.
				set = true;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		Intent reply = new Intent(set ? RINGTONE_SET : ERROR);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(reply);
	}

	/** An asset is opened under the folder, a remote track from where the cache downloads it. */
	private InputStream open(AudioItem item, String folder) throws IOException {
		// A null or empty folder opens the uri as a top-level asset. Otherwise folder "sounds" and
		// uri "a.mp3" open "sounds/a.mp3".
		if (item.isAsset())
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
		// The track must already be downloaded, or FileInputStream throws FileNotFoundException,
		// which becomes an ERROR reply.
		AudioCacheMap.init(this);
		return new FileInputStream(new AudioCacheMap().getDownloadPath(item.getUri()));
	}

	/** Copies the sound into the shared folder for the type and returns its media store entry. */
	private Uri publish(InputStream in, AudioItem item, int type) throws IOException {
		// The name is the uri after its last slash, so "dir/song.mp3" gives "song.mp3". A uri
		// without a slash is used whole, since lastIndexOf gives -1.
		String fileName = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
		// Any type other than notification or alarm is filed as a ringtone.
		String directory = Environment.DIRECTORY_RINGTONES;
		String kind = MediaStore.Audio.AudioColumns.IS_RINGTONE;
		if (type == RingtoneManager.TYPE_NOTIFICATION) {
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			kind = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
		} else if (type == RingtoneManager.TYPE_ALARM) {
			directory = Environment.DIRECTORY_ALARMS;
			kind = MediaStore.Audio.AudioColumns.IS_ALARM;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(kind, true);
		ContentResolver resolver = getContentResolver();
		// From Android 10 the file is written through the media store into the relative path.
		// Earlier versions write the public directory directly and register the path in DATA.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null)
				throw new IOException("Not added to the media store: " + fileName);
			copy(in, resolver.openOutputStream(uri));
			return uri;
		}
		File file = new File(Environment.getExternalStoragePublicDirectory(directory), fileName);
		// The mkdirs result is ignored; a missing directory surfaces as an IOException from
		// FileOutputStream.
		file.getParentFile().mkdirs();
		copy(in, new FileOutputStream(file));
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
		// An earlier copy at the same path would block the insert.
		resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getPath() });
		Uri uri = resolver.insert(table, values);
		if (uri == null)
			throw new IOException("Not added to the media store: " + fileName);
		return uri;
	}

	/**
	 * Closes only the output stream; the caller owns and closes the input.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			// read returns -1 at the end, and a short final chunk is written with its count n.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			out.close();
		}
	}
}
