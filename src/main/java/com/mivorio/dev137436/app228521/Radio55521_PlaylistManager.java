/*
 * Runs playlist load, expand and save requests one at a time on the service's worker thread, and
 * reports each outcome as a broadcast with the default category. onHandleIntent dispatches on the
 * intent action. Loading reads a saved file through PlaylistSerializer and checks its age.
 * Expanding builds a full playlist from four string-array resources through PlaylistBuilder and
 * can save it afterwards. Each stage is stored by setStatus both in a field and in private shared
 * preferences, so the static query methods can read it from any context. Cancel requests are
 * handled in onStartCommand so they can reach a request that is already being worked on.
 */
package com.mivorio.dev137436.app228521;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio55521_PlaylistManager extends IntentService {

	private static final String TAG = "PlaylistManager";

	private static final String ACTION_LOAD = "com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.action.CANCEL";

	private static final String EXTRA_FILENAME = "com.mivorio.dev137436.app228521.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app228521.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app228521.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST = "com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev137436.app228521.PlaylistManager.extra.STATUS";

	private static final String PREFS_NAME = "com.mivorio.dev137436.app228521.Radio55521.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";

	/**
	 * Public actions that receivers register for; NOT_LOADED and ERROR broadcasts carry the
	 * current status name under EXTRA_STATUS.
	 */
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.ERROR";

	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread. Once set, mCancelled stays set for the life
	 * of this instance.
	 */
	private volatile boolean mCancelled;
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
	private volatile PlaylistSerializer mPlaylistSerializer;
	private volatile PlaylistBuilder mPlaylistBuilder;

	public Radio55521_PlaylistManager() {
		super("Radio55521_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Reads only the persisted status, so it answers without a running instance of the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean expanding = false;

		expanding = (getSavedStatus(context) == PlaylistStatus.EXPANDING);
		return expanding;
	}


	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean loading = false;

		PlaylistStatus status = getSavedStatus(context);
		loading = status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
		return loading;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean loading = false;

		PlaylistStatus status = getSavedStatus(context);
		loading = status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
		return loading;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. setStatus only ever stores enum names,
	 * so valueOf gets a name it can match.
	 */
	static PlaylistStatus getSavedStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * commit() writes synchronously, so a status query made right after this call sees the new
	 * value. The field copy is what the broadcast helpers read.
	 */
	private void setStatus(PlaylistStatus status) {
		mStatus = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect during the
	 * current request. The cancel intent is still passed to super and later reaches
	 * onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				mCancelled = true;
				if (mPlaylistSerializer != null) {
					mPlaylistSerializer.state = TaskState.CANCELLED;
				}
				if (mPlaylistBuilder != null) {
					mPlaylistBuilder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// default maximum age: one day
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// A missing or empty filename fails straight away with ERROR_LOADING and never
				// creates a serializer.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMillis);
					// Cancellation is checked only after the load returns, so a cancelled load
					// reports CANCELLED_LOADING even if a playlist was read.
					if (mCancelled ||
							(mPlaylistSerializer != null && mPlaylistSerializer.isCancelled()) ||
							(mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())
							) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (loadedPlaylist != null) {
							broadcastLoaded(loadedPlaylist, filename);
						} else {
							// A null result carries whatever status loadSavedPlaylist left, such
							// as STALE or NOT_FOUND, so receivers can tell the cases apart.
							broadcastNotLoaded(filename);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist origPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (origPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String origPlaylistID = origPlaylist.getId();
					// Each resource id defaults to 0 when its extra is absent.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then rejects it and
					// broadcasts ERROR_SAVING after EXPANDED has already been sent.
					final boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist = null;
					// A cancel that arrives before the build starts skips reading the resources
					// altogether.
					if (mCancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					} else if (origPlaylist != null) {
						Resources r = getResources();
						if (r != null) {
							mPlaylistBuilder = new PlaylistBuilder(origPlaylist.getId(),
									origPlaylist.getActivityClassName());
							if (mPlaylistBuilder != null) {
								String[] mediaFiles = r.getStringArray(filesResId);
								String[] trackTitles = r.getStringArray(titlesResId);
								String[] trackDescriptions = r.getStringArray(descriptionsResId);
								String[] trackTypes = r.getStringArray(trackTypesResId);

								expandedPlaylist = mPlaylistBuilder
										.setTitle(origPlaylist.getTitle())
										.setPlaylistOrder(origPlaylist.getOrder())
										.setRepeatMode(origPlaylist.getRepeatMode())
										.setPosition(origPlaylist.getPosition())
										.addTracks(mediaFiles, trackTitles, trackDescriptions, trackTypes)
										.build();
							}
						}
					}
					// Checked again after the build, because a cancel can arrive during it through
					// mPlaylistBuilder.cancel().
					if (mCancelled || mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylistID);
					} else if (expandedPlaylist != null) {
						// EXPANDED is broadcast before any save, so receivers get the playlist
						// even when the save that follows fails.
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, origPlaylistID);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Sets SAVING before the extras are checked, so a status query already reports
				// saving while savePlaylist validates them.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(intent.getParcelableExtra(EXTRA_PLAYLIST),
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}


	/**
	 * Returns the playlist only when the file loads and is fresh; otherwise it returns null and
	 * leaves a status explaining why.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		mPlaylistSerializer = new PlaylistSerializer();
		if (mPlaylistSerializer != null) {
			try {
				// The time is taken before the file is read, so read time does not count toward
				// the age.
				final long now = System.currentTimeMillis();
				mPlaylistSerializer.load(this, filename);
				// If the serializer reports cancelled or failed, no status is set here and null is
				// returned with the status still LOADING.
				if (!mPlaylistSerializer.isCancelled() &&
						!mPlaylistSerializer.isFailed()) {
					long playlistAge = now - mPlaylistSerializer.timestamp;
					// a maximum age of zero or less accepts a playlist of any age
					if (maxAgeMillis > 0L &&
						(playlistAge < 0L || playlistAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = mPlaylistSerializer.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (final FileNotFoundException e) {
				Log.w(TAG, "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Each call ends in exactly one broadcast: SAVED on success, or ERROR_SAVING with the filename
	 * when the playlist or filename is missing or the write throws.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			mPlaylistSerializer = new PlaylistSerializer(playlist);
			if (mPlaylistSerializer != null) {
				try {
					mPlaylistSerializer.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					success = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (success) {
			broadcastSaved(filename);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}


	/**
	 * Sends nothing for a null playlist; the only caller passes a non-null one.
	 */
	private void broadcastLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);

			sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastNotLoaded(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		sendBroadcast(broadcastIntent);
	}

	/**
	 * Adds the id as a separate extra so receivers can match the result without unparcelling the
	 * playlist.
	 */
	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

			sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		sendBroadcast(broadcastIntent);
	}

	/**
	 * Only non-null extras are added. The status comes from mStatus, so callers must call
	 * setStatus before this method.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}

		sendBroadcast(broadcastIntent);
	}

	/**
	 * The serializer is left alone while the status is SAVING, so a write in progress is not cut
	 * off. A builder that is pending or running is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (mStatus != PlaylistStatus.SAVING && mPlaylistSerializer != null) {
			if (mPlaylistSerializer.isPending() ||
				mPlaylistSerializer.isRunning()) {
				mPlaylistSerializer.state = TaskState.CANCELLED;
			}
		}
		if (mPlaylistBuilder != null) {
			if (mPlaylistBuilder.isPending() ||
				mPlaylistBuilder.isRunning()) {
				mPlaylistBuilder.cancel();
			}
		}
		super.onDestroy();
	}
}
