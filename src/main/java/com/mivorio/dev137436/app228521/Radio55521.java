/*
 * Activity that lists one station's playlist, plays its tracks through a bound audio service, and
 * offers per-track actions through a bound audio cache service. When the track resources are
 * expandable, the playlist comes from a playlist manager service. The manager loads, expands and
 * saves it, and answers by broadcast; the manager receiver then replaces `playlist` and merges it
 * into the audio service. Otherwise `playlist` is built at once from resource arrays. Playback
 * changes reach the screen through service broadcasts, which drive refreshPlaybackUi,
 * updatePlayButtons, setCurrentTime and setTrackTitle. Service bindings and all three receivers
 * are set up in onStart and released in onStop, so most methods first check the service fields for
 * null.
 */
package com.mivorio.dev137436.app228521;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Implements the click listener for the play, pause and stop buttons, which onCreate registers.
 */
public class Radio55521 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Dialog ids given to showDialog; onCreateDialog builds each dialog once, and onPrepareDialog
	 * fills or starts work each time it is shown.
	 */
	static final int DIALOG_SHOW_ABOUT = 0;
	static final int DIALOG_SHOW_TRACK_INFO = 2;
	static final int DIALOG_GET_TRACK_INFO = 3;
	
	// State information
	private int listOffset;
	/**
	 * List scroll state taken from the saved bundle in onRestoreInstanceState and applied to the
	 * list view at the next onResume.
	 */
	private Parcelable listState;
	
	/**
	 * True when refresh progress was requested before the refresh menu item existed;
	 * onCreateOptionsMenu replays it, and it survives recreation in the bundle.
	 */
	private boolean refreshPending;
	/**
	 * Decides whether the refresh item stays in the options menu; it is set true only when the
	 * playlist is expandable.
	 */
	private boolean refreshNeeded;
	/**
	 * True when the track resources must be expanded by the playlist manager; it gates loading in
	 * onCreate and onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Set true while the framework asks for a non-configuration instance and reset to false in
	 * each onPause.
	 */
	private boolean retainingInstance;
	
	/**
	 * Last text passed to setTrackTitle; it is kept in the bundle and compared against the
	 * no_track string by the audio service receiver.
	 */
	String statusText;
	
	/**
	 * Whether the track info dialog is up; onPrepareDialog fills that dialog only when this is
	 * true, and onSaveInstanceState then records its scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the track info text, captured from the live dialog on save and restored
	 * from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Track info fields shown in the info dialog; a null or empty value hides that field's
	 * heading, divider line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Inflated layout of the track info dialog, kept so onPrepareDialog and onSaveInstanceState
	 * can reach its child views.
	 */
	private View trackInfoView;
	/**
	 * Item whose info is being fetched; it is saved under GettingTrackInfo so a recreated activity
	 * can resume the request.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running track-info task; onDestroy cancels it so it cannot report to a dead activity.
	 */
	Cancelable currentTask;
	
	// Services
	AudioService audioService;
	/**
	 * Bound cache service, or null; cache actions fall back to explicit intents to
	 * AudioCacheService when this is null.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Guards against binding the cache service twice; onStop unbinds only when this is true.
	 */
	boolean audioCacheBound = false;
	
	// Views
	private MenuItem refreshMenuItem;
	/**
	 * View references looked up lazily by id and reused; onStop drops the title view and seek bar
	 * so they are found again later.
	 */
	private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    TextView timeCurrentView;
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView backgroundImage;

	/**
	 * Stays -1 until onCreate resolves this activity's position in the action bar navigation list.
	 */
	private int navigationIndex = -1;
	/**
	 * Single toast reused by showToast, so quick repeated taps replace its text instead of
	 * queueing several toasts.
	 */
	private Toast toast = null;
	
    /**
     * Playlist shown in the list; it may be a different object from the audio service's playlist,
     * so mode changes are applied to both.
     */
    Playlist playlist;
    /**
     * Sync task cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    CacheStore cacheStore;
    /**
     * Read from podcast preferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
	/**
	 * serviceBound means the audio service connection is up; serviceBinding stops onStart and
	 * playTrack from issuing a second bind while one is pending.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * Per-track action switches checked when building and handling the context menu; share also
	 * needs shareEnabled for the action bar share provider.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	/**
	 * Visibility flag flipped by the blink timer's task.
	 */
	boolean blinkVisible = false;
	
	/**
	 * Receivers created and registered in onStart and unregistered and nulled in onStop; the null
	 * check keeps each one registered once.
	 */
	private Radio55521AudioServiceReceiver audioServiceReceiver;
	private Radio55521SetRingtoneReceiver setRingtoneReceiver;
	private Radio55521PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Created on the main thread, so posted runnables run on the UI thread after the current
	 * callback returns.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Connection objects that receive this activity, shared by bindService and unbindService so
	 * the same instance is released.
	 */
	private ServiceConnection audioServiceConnection = new Radio55521PlayerServiceConnection(this);

	private ServiceConnection audioCacheServiceConnection = new Radio55521CacheServiceConnection(this);

	/**
	 * Repeating timer that toggles visibility; startProgressTimer runs it while playback is
	 * paused, and stopProgressTimer stops it.
	 */
	RepeatingTimer blinkTimer = new RepeatingTimer(new Radio55521VisibilityToggleTask(this));

	/**
	 * Posted one second after refreshPlaybackUi sees the service playing, to advance the elapsed
	 * time.
	 */
	Runnable progressRunnable = new Radio55521ProgressUpdateTask(this);
    
    /**
     * Builds the listening-to text: the title, then album, artist and year in parentheses joined
     * by commas, then the URI if the item shows it. For example, title "Song" with no album,
     * artist "A" and year "1999" gives "Song (A, 1999)". A title with only an album gives "Song
     * (B)". A null item formats an empty string.
     */
    private String formatTrackText(AudioItem item) {
    	String trackTitle = "";
    	if (item != null) {
    		trackTitle = item.getTitle();
	    	if (trackTitle != null && trackTitle.length() > 0) {
	    		String trackAlbum = item.getAlbum();
	    		String trackArtist = item.getArtist();
	    		String trackYear = item.getYear();
	    		boolean hasAlbum = false;
	    		boolean hasArtist = false;
	    		boolean hasYear = false;
	    		if (trackAlbum != null && trackAlbum.length() > 0) {
	    			hasAlbum = true;
	    		}
	    		if (trackArtist != null && trackArtist.length() > 0) {
	    			hasArtist = true;
	    		}
	    		if (trackYear != null && trackYear.length() > 0) {
	    			hasYear = true;
	    		}
	    		// The parentheses are added only when at least one of album, artist or year is
	    		// present, so a bare title stays unchanged.
	    		if (hasAlbum || hasArtist || hasYear) {
	    			trackTitle += " (";
	    			if (hasAlbum) {
	    				trackTitle += trackAlbum;
	    				if (hasArtist) {
	    					trackTitle += ", " + trackArtist;
	    				}
	    				if (hasYear) {
	    					trackTitle += ", " + trackYear;
	    				}
	    			} else if (hasArtist) {
	    				trackTitle += trackArtist;
	    				if (hasYear) {
	    					trackTitle += ", " + trackYear;
	    				}
	    			} else if (hasYear) {
	    				trackTitle += trackYear;
	    			}
	    			trackTitle += ")";
	    		}
	    		// The URI is separated from the preceding text by one space, which is added only
	    		// when there is text before it.
	    		if (item.showsUri()) {
	    			if (trackTitle.length() > 0) {
	    				trackTitle += " ";
	    			}
	    			trackTitle += item.getUri();
	    		}
	    	} else {
	    		// With no title, the URI stands alone, or the text is empty when the URI is also
	    		// null or empty.
	    		trackTitle = item.getUri();
	    		if (trackTitle != null && trackTitle.length() > 0) {
		    		trackTitle = item.getUri();
	    		} else {
	    			trackTitle = "";
	    		}
	    	}
    	}
    	
    	return Radio55521.this.getString(R.string.listening_to, trackTitle);
    }

	/**
	 * Validates the selection before handing it to SetRingtoneService. External storage must be
	 * mounted, the index must hold an item, live streams are refused, and a ringtone needs
	 * telephony hardware. The service then reports through broadcasts that SetRingtoneReceiver
	 * receives. type must be one of the three RingtoneManager types, because getTypeName throws
	 * for any other value.
	 */
	private void setAsRingtone(int position, final int type) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// It is a stream!
						Toast.makeText(Radio55521.this, Radio55521.this.getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager manager = (TelephonyManager)Radio55521.this.getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as having phone features; only an
						// explicit PHONE_TYPE_NONE blocks the ringtone type, and notification and
						// alarm sounds stay allowed.
						boolean has_phone_features = !(manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
						if (!has_phone_features && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(Radio55521.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The item, the playlist folder and the sound type travel as extras so
							// the service can locate and register the file without this activity.
							Intent intent = new Intent(Radio55521.this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev137436.app228521.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev137436.app228521.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev137436.app228521.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(Radio55521.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio55521.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
    	} else {
    		Toast.makeText(Radio55521.this, Radio55521.this.getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
    	}
	}
    
	/**
	 * Asks the playlist manager to read the saved JSON playlist, accepting it only if it is
	 * younger than maxAge milliseconds. The answer arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED at the manager receiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.action.LOAD", null, Radio55521.this, Radio55521_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.FILENAME", "Radio55521_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Creates the playlist adapter on first use and otherwise swaps in the current playlist. It
	 * then restores the scroll saved by saveListPosition. Missing preference values default to row
	 * 0 at offset 0, which is the top of the list.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio55521));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// getPreferences is this activity's own preference file, separate from the named file
			// that holds the play modes.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
	    		int index = prefs.getInt("listIndex", 0);
	    		int y = prefs.getInt("listTop", 0);
	    		getListView().setSelectionFromTop(index, y);
			}
		}
	}
	
	/**
	 * Applies the order to the activity's playlist and to the service's playlist, since they may
	 * be separate objects. It persists the order name under PLAYLIST_MODE and shows the message
	 * only when it is non-empty.
	 */
	private void setPlaylistOrder(PlaylistOrder order, String message) {
		if (playlist != null) {
			playlist.setOrder(order);
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setOrder(order);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app228521.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	    		editor.putString("PLAYLIST_MODE", order.name());
	    		editor.commit();
	        }
    	}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Same pattern as setPlaylistOrder for the repeat mode: service first, then local playlist,
	 * then the REPEAT_MODE preference, then an optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app228521.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	    		editor.putString("REPEAT_MODE", repeatMode.name());
	    		editor.commit();
	        }
    	}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Null or empty messages are ignored; the shared toast is created lazily with empty text and
	 * then retargeted.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Radio55521.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
    /**
     * Play and pause are shown one at a time: pause is visible only when the service is playing
     * and holds this activity's playlist, otherwise play is visible.
     */
    void updatePlayButtons(boolean playing) {
    	
    	final boolean playing_our_stuff = playing && isPlayingPlaylist();
    	
    	if (playButton == null) {
	    	playButton = (ImageButton)findViewById(R.id.play);
	    }
	    if (playButton != null) {
	    	if (playing_our_stuff) {
	    		playButton.setVisibility(View.GONE);
	    	} else {
	    		playButton.setVisibility(View.VISIBLE);
	    	}
	    }
	    if (pauseButton == null) {
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
		}
	    if (pauseButton != null) {
	    	if (playing_our_stuff) {
	    		pauseButton.setVisibility(View.VISIBLE);
	    	} else {
	    		pauseButton.setVisibility(View.GONE);
	    	}
	    }
    }
    
    // Whether the given track has already been downloaded to the audio cache
    boolean isTrackCached(String uri) {
    	// Checks for a file at the path the cache service maps the URI to, so it returns false
    	// whenever the cache service is not bound.
    	return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * position is a playlist index, already offset by listOffset. The method marks it current,
     * pushes the playlist to the service with resume disabled, and sends a play intent carrying
     * the index. It then either binds the service or refreshes the UI at once.
     */
    private void playTrack(int position) {
    	if (playlist != null) {
	    	playlist.setCurrentIndex(position);
    	}
    	AudioItem item = (AudioItem)getListAdapter().getItem(position);
    	if (item != null && audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.syncPlaylist();
    		audioService.setResumeEnabled(false);
        	
    		Intent intent = new Intent(audioService.getPlayAction(), null, Radio55521.this, audioService.getClass());
    		intent.putExtra("com.mivorio.dev137436.app228521.extra.TRACK_INDEX", position);

    		startService(intent);
    		// Clearing the cached title view makes the next refreshPlaybackUi re-read the
    		// now-playing text, because that method sets the title only when the view is not yet
    		// cached.
    		trackTitleView = null;
    		if (!serviceBound) {
    			serviceBinding = true;
    			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    		} else {
    			refreshPlaybackUi();
    		}
    	}
    }
    
    // Hands the newly loaded playlist to the service, keeping the service's current track if it is
    // still part of the new playlist.
    void mergeServicePlaylist(Playlist newPlaylist) {
    	// If the service has no playlist, the new one is simply handed over. If the service
    	// playlist matches neither the activity's playlist nor the new one, the method returns and
    	// leaves the service alone.
    	if (audioService != null && newPlaylist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			Playlist.logState();
    			if (!servicePlaylist.matches(playlist)) {
    				if (!servicePlaylist.isSameAs(newPlaylist)) {
    					return;
    				}
    				// The service's index is trusted only if it still points at the item being
    				// played. Otherwise the playing item is looked up in the new playlist, first
    				// as an item and then by URI. For example, with index 3 pointing at the
    				// playing item, the new playlist's current index becomes 3 if 3 is valid
    				// there.
    				int index = servicePlaylist.getCurrentIndex();
    				if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
    					AudioItem item = audioService.getCurrentItem();
    					if (item != null) {
    						// Try the item first, then its URI
    						index = newPlaylist.indexOf(item);
    						if (index == -1) {
    							index = newPlaylist.indexOfUri(item.getUri());
    						}
    					} else {
    						index = -1;
    					}
    				}
    				if (newPlaylist.isValidIndex(index)) {
    					newPlaylist.setCurrentIndex(index);
    				}
    			}
    			// The new playlist inherits the service's playback state so the list rows show the
    			// right state after the swap.
    			newPlaylist.setPlaybackState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.syncPlaylist();
    	}
    }
    
    /**
     * The elapsed-time view is found once by id; the text is dropped silently if the layout has no
     * such view.
     */
    void setCurrentTime(String newTime) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(newTime);
    	}
    }
    
    // Retrieves a string representation of the specified sound type value
    // suitable for presentation to the user. 
	private String getTypeName(int type) {
		String result;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * statusText is recorded even when the view is missing, so the title still survives recreation
	 * through the bundle.
	 */
	void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	
	/* Asks the playlist manager to expand the current playlist.
	 */
	final void expandPlaylist() {
		// The playlist sent to the manager carries only settings: the shared id, automatic expand
		// mode, the current order, repeat off and this class as owner. The resource array ids let
		// the manager build the tracks. The refresh spinner stays on until PLAYLIST_EXPANDED or an
		// ERROR_EXPANDING status hides it.
		Intent intent = new Intent("com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.action.EXPAND", null, Radio55521.this, Radio55521_PlaylistManager.class);
		Playlist playlistToExpand = new PlaylistBuilder(Radio55521.this)
			.setId("Radio55521/radio_playlist_228521_137436_55521")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistOrder(getPlaylistOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (playlistToExpand != null) {
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST", playlistToExpand);
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.FILES_RES_ID", R.array.Radio55521_track_files);
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio55521_track_titles);
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio55521_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio55521_track_types);
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.FILENAME", "Radio55521_playlist.json");
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(Radio55521.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
    }
    
    /**
     * The order comes from the activity's playlist first, then the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistOrder getPlaylistOrder() {
    	PlaylistOrder playlistOrder = null;
    	if (playlistOrder == null) {
	    	if (playlist != null) {
	    		playlistOrder = playlist.getOrder();
	    	} else if (audioService != null) {
	    		playlistOrder = audioService.getPlaylistOrder();
	    	} else {
	    		playlistOrder = PlaylistOrder.SEQUENTIAL;
	    	}
    	}
    	return playlistOrder;
    }

	/**
	 * Records the first visible row and its top offset, for example row 12 scrolled 30 pixels up
	 * gives index 12 and y -30, which updateListAdapter passes to setSelectionFromTop. It also
	 * stores the player state and current index when a playlist exists.
	 */
	private void saveListPosition() {
		
    	int index = getListView().getFirstVisiblePosition();
		View rowView = getListView().getChildAt(0);
		int y = (rowView == null) ? 0 : rowView.getTop();
		
		// Save index and y-offset of first visible list item
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	        	editor.putInt("listIndex", index);
	        	editor.putInt("listTop", y);
	        	if (playlist != null) {
	        		editor.putString("playerState", playlist.getPlayerState().name());
	        		editor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}
	        	editor.commit();
	        }
    	}
	}
    
    /**
     * True only when the service is bound and holds a playlist isSameAs this one; most UI updates
     * are skipped otherwise so playback of another playlist does not drive this screen.
     */
    final boolean isPlayingPlaylist() {
    	return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * When the service is prepared, the share text is its now-playing text, unless that is the
     * no_track placeholder, followed by the URI if shown. Otherwise it is built from the
     * playlist's current item. If the text is still empty, it names the navigation title.
     */
    private Intent createShareIntent() {
    	String content = "";
    	if (audioService != null && audioService.isPrepared()) {
    		String trackTitle = audioService.getNowPlayingText();
    		if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
    			content = getString(R.string.listening_to, trackTitle);
    		}
    		AudioItem currentItem = audioService.getCurrentItem();
    		if (currentItem != null && currentItem.showsUri()) {
    			if (content.length() > 0) {
    				content += " ";
    			}
    			content += currentItem.getUri();
    		}
    	} else {
	    	if (playlist != null && playlist.getCurrentIndex() != -1) {
	    		content = formatTrackText(playlist.getCurrentItem());
	    	}
    	}
    	if (content.length() == 0) {
    		content = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio55521.this, navigationIndex));
    	}
    	Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		return intent;
    }
    
    /**
     * Stops the blink and forces the time view visible again, since the toggle task may have left
     * it hidden; nothing happens while the time view is not yet looked up.
     */
    void stopProgressTimer() {
    	if (blinkTimer != null && timeCurrentView != null) {
    		blinkTimer.stop();
    		timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }
    
	/**
	 * Before the options menu exists there is no item to animate, so the request is remembered in
	 * refreshPending for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Also clears refreshPending so a later menu rebuild does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}
	
	// Resets the seek bar and the elapsed time to zero
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

    /** Updates the track title, elapsed time and play/pause buttons from the service.
     */
    final void refreshPlaybackUi() {
    	// Nothing is updated unless the service holds this playlist. A position of -1 shows 0:00,
    	// and while playing the progress runnable is scheduled one second later on the time view.
    	if (audioService != null && isPlayingPlaylist()) {
			if (audioService.isPrepared()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTime(TimeFormatter.format(position));
				} else {
					setCurrentTime("0:00");
				}
	            if (audioService.isPlaying() && timeCurrentView != null) {
	    			timeCurrentView.postDelayed(progressRunnable, 1000);
	            }
			} else {
        		setCurrentTime("0:00");
			}
    		updatePlayButtons(audioService.isPlaying());
    	}
	}

	/** Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		// The playlist itself is sent as an extra, so the manager saves the state at the moment of
		// the call; PLAYLIST_SAVED comes back to the manager receiver.
		Intent intent = new Intent("com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.action.SAVE", null, Radio55521.this, Radio55521_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.FILENAME", "Radio55521_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}
	
	/**
	 * Used when playback pauses, so the time display blinks until stopProgressTimer runs.
	 */
	void startProgressTimer() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}
	
	// Drops the finished or cancelled track-info task.
	void clearTrackInfoTask() {
		currentTask = null;
	}
	
	// Clears the item whose info was loading, so a recreated activity does not load it again.
	void clearTrackInfoItem() {
		trackInfoItem = null;
	}
	
	// Freshly loaded track info opens scrolled to the top.
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}
	
	// Drops the cache service that went away; cache requests then go by intent.
	void clearCacheService() {
		audioCacheService = null;
	}
	
	static void updateInfoDisplay() {
	}
	
	// This station asks the service for no special playback options.
	static int getPlaybackOptions() {
		return 0;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The lifecycle tracker is told before the default handling finishes the activity.
     */
    @Override 
    public void onBackPressed() {
    	LifecycleTracker.onBackPressed(this);
    	super.onBackPressed();
    }

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play pushes the current playlist to the service and starts at its current index, or
			// 0 when there is no playlist, with the music stream as player type.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, Radio55521.this, audioService.getClass());
					intent.putExtra("com.mivorio.dev137436.app228521.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev137436.app228521.extra.PLAYER_TYPE", AudioManager.STREAM_MUSIC);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Radio55521.this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Radio55521.this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
		    	// Previous and next go to the service only when it plays this playlist; otherwise
		    	// they just move the local current index and redraw the list without starting
		    	// playback.
		    	if (isPlayingPlaylist()) {
		    		startService(new Intent(audioService.getPreviousAction(), null, Radio55521.this, audioService.getClass()));
		    	} else {
		    		if (playlist != null) {
		    			playlist.previous();
		    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
		        		if (adapter != null) {
		        			adapter.notifyDataSetChanged();
		        		}
		    		} else {
		    			Toast.makeText(Radio55521.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
		    	}
			} else if (id == R.id.next) {
		    	if (isPlayingPlaylist()) {
		    		startService(new Intent(audioService.getNextAction(), null, Radio55521.this, audioService.getClass()));
		    	} else {
		    		if (playlist != null) {
		    			playlist.next(AdvanceReason.MANUAL);
		    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
		        		if (adapter != null) {
		        			adapter.notifyDataSetChanged();
		        		}
		    		} else {
		    			Toast.makeText(Radio55521.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
		    	}
			} else if (id == R.id.indicator_shuffle_box) {
    			// Shuffle toggles between SEQUENTIAL and SHUFFLE based on the current effective
    			// order.
    			if (getPlaylistOrder() == PlaylistOrder.SEQUENTIAL) {
					setPlaylistOrder(PlaylistOrder.SHUFFLE, "Shuffle is on.");
    			} else {
    				setPlaylistOrder(PlaylistOrder.SEQUENTIAL, "Shuffle is off.");
    			}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist
				// it starts from OFF.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

    /**
     * Item ids carry the list position and group ids carry the action, as set in
     * onCreateContextMenu. Adding listOffset turns the position into a playlist index. Unknown
     * groups and id -1 go to the default handler.
     */
    @Override    
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	
    	boolean result = true;
    	
    	int index = item.getItemId();
    	if (index != -1) {
    		index += listOffset;
	    	switch (item.getGroupId()) {
	    	// Groups 1 and 2 equal RingtoneManager's ringtone and notification values, which
	    	// onCreateContextMenu uses directly; alarm uses group 3 instead of the library
	    	// constant.
	    	case 1:// RingtoneManager.TYPE_RINGTONE
	    		if (ringtoneAllowed) {
	    			setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		break;
	    	case 2:// RingtoneManager.TYPE_NOTIFICATION
	    		if (notificationSoundAllowed) {
	    			setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		break;
	    	case 3:// RingtoneManager.TYPE_ALARM
	    		if (alarmSoundAllowed) {
	    			setAsRingtone(index, RingtoneManager.TYPE_ALARM);
	    		}
	    		break;
	    	case 4:// Share
	    		if (shareAllowed) {
		    		Intent intent = null;
		    		if (playlist != null) {
			    		AudioItem audioItem = playlist.getItem(index);
			    		if (audioItem != null) {
			    			String content = formatTrackText(audioItem);
			    	    	if (content.length() == 0) {
			    	    		content = Radio55521.this.getString(R.string.listening_to, ActionBarHelper.getTitle(Radio55521.this, navigationIndex));
			    	    	}
					    	intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
			    		} else {
			    			Toast.makeText(Radio55521.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			    		}
		    		} else {
		    			Toast.makeText(Radio55521.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
		    		
		            if (intent != null) {
		                startActivity(intent);
		            }
	    		}
	    		break;
	    	// Storing the item before showDialog lets onPrepareDialog pick it up and start the
	    	// matching info task.
	    	case 6:// Track info
	    		if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
			    		trackInfoItem = audioItem;
			    		showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
	    		break;
	    	// Downloads go directly to the bound cache service or by intent when it is unbound.
	    	// Live streams and non-downloadable items are skipped. Group 11 asks for playback
	    	// after download and group 12 does not.
	    	case 11:// Download
	    		if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
		    		if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
		    			if (audioCacheService != null) {
		    				audioCacheService.startDownload(audioItem.getUri(), false, true);
		    			} else {
		    				Intent intent = new Intent("com.mivorio.dev137436.app228521.AudioCache.action.DOWNLOAD", null, Radio55521.this, AudioCacheService.class);
		    				intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI", audioItem.getUri());
		    				intent.putExtra("com.mivorio.dev137436.app228521.extra.AUTOPLAY", true);
		    				startService(intent);
		    			}
		    		}
	    		}
	    		break;
	    	case 12:// Download without playing
	    		if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
		    		if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
		    			if (audioCacheService != null) {
		    				audioCacheService.startDownload(audioItem.getUri(), false, false);
		    			} else {
		    				Intent intent = new Intent("com.mivorio.dev137436.app228521.AudioCache.action.DOWNLOAD", null, Radio55521.this, AudioCacheService.class);
		    				intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI", audioItem.getUri());
		    				intent.putExtra("com.mivorio.dev137436.app228521.extra.AUTOPLAY", false);
		    				startService(intent);
		    			}
		    		}
	    		}
	    		break;
	    	case 13:// Cancel Download
	    		if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
		    		if (audioItem != null) {
		    			audioCacheService.cancelDownload(audioItem.getUri());
		    		}
	    		}
	    		break;
	    	case 14:// Play
	    		playTrack(index);
	    		break;
	    	case 15:
	    		playTrack(index);
	    		break;
	    	// Pause and stop act only when the chosen row is the current track of the playlist the
	    	// service is playing.
	    	case 16:// Pause
	    		if (audioService != null && playlist != null) {
			    	if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
			    		audioService.syncPlaylist();
			    		audioService.setResumeEnabled(false);
			    		startService(new Intent(audioService.getPauseAction(), null, Radio55521.this, audioService.getClass()));
			    	}
	    		}
	    		break;
	    	case 17:// Stop
	    		if (audioService != null && playlist != null) {
			    	if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
			    		audioService.syncPlaylist();
			    		audioService.setResumeEnabled(false);
			    		startService(new Intent(audioService.getStopAction(), null, Radio55521.this, audioService.getClass()));
			    	}
	    		}
	    		break;
	    	// For the playing current track, the service skips ahead and the cache version for the
	    	// track key is reset to 0. For other rows, only the version is reset, and only while
	    	// the cache service is bound. The list is redrawn whenever either path changed
	    	// something.
	    	case 18:
	    		if (audioService != null && playlist != null) {
	    			boolean playlistUpdated = false;
			    	if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
			    		audioService.syncPlaylist();
			    		audioService.setResumeEnabled(false);
			    		// Skip to next track
			    		audioService.skipToNext();
			    		if (audioCacheService != null) {
			    			audioCacheService.setVersion(playlist.getTrackKey(index), 0);
			    		}
			    		playlistUpdated = true;
			    	} else {
			    		if (audioCacheService != null) {
			    			audioCacheService.setVersion(playlist.getTrackKey(index), 0);
			    			playlistUpdated = true;
			    		}
			    	}
			    	if (playlistUpdated) {
				   		BaseAdapter adapter = (BaseAdapter)getListAdapter();
			    		if (adapter != null) {
			    			adapter.notifyDataSetChanged();
			    		}
			    	}
	    		}
	    		break;
	    	// Deletes the cached copy through the bound service, or by a DELETE intent to the
	    	// cache service when unbound.
	    	case 19:// Delete
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(index);
		    		if (audioItem != null) {
		    			if (audioCacheService != null) {
		    				audioCacheService.deleteItem(audioItem.getUri());
		    			} else {
		    				Intent intent = new Intent("com.mivorio.dev137436.app228521.AudioCache.action.DELETE", null, Radio55521.this, AudioCacheService.class);
		    				intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI", audioItem.getUri());
		    				startService(intent);
		    			}
		    		}
	    		}
	    		break;
	    	default: result = super.onContextItemSelected(item);
	    	}
    	} else {
    		result = super.onContextItemSelected(item);
    	}

        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
        
        // The controls stub is swapped for the radio controls layout; NO_ID leaves the inflated
        // layout's own view id in place.
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.radio_controls);
        	stub.setInflatedId(View.NO_ID);
        	View stub_view = stub.inflate();
        	if (stub_view == null) {
        		stub.setVisibility(View.GONE);
        	}
        }
        
        // Only play, pause and stop get this activity as their click listener here.
        if (playButton == null) {
	    	playButton = (ImageButton)findViewById(R.id.play);
	    }
	    if (playButton != null) {
	    	playButton.setOnClickListener(this);
	    }
	    if (pauseButton == null) {
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
		}
	    if (pauseButton != null) {
	    	pauseButton.setOnClickListener(this);
	    }
	    if (stopButton == null) {
	    	stopButton = (ImageButton)findViewById(R.id.stop);
		}
	    if (stopButton != null) {
	    	stopButton.setOnClickListener(this);
	    }
        
		if (navigationIndex == -1) {
			navigationIndex = ActionBarHelper.indexOfCurrentActivity(Radio55521.this);
		}
		
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.configureActionBar(actionBar, false);
    		ActionBarHelper.setupNavigationList(actionBar, navigationIndex);
        }

        ListView list = getListView();

        // Set up this activity to receive context menu events
        registerForContextMenu(list);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio55521_background_image);
        }
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
        	backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        
        // A recreated activity restores track info, status text and the refresh flags so dialogs
        // and the spinner come back as they were.
        if (savedInstanceState != null) {
	        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	        
	        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	
	        statusText = savedInstanceState.getString("StatusText");
	        if (statusText != null) {
	        	setTrackTitle(statusText);
	        }
	
	        refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // If the PlaylistManager is busy, just wait for its broadcast
        if (!Radio55521_PlaylistManager.isLoadingOrExpanding(Radio55521.this)) {
            playlistExpandable = Playlist.isExpandable(Radio55521.this, R.array.Radio55521_track_types, R.array.Radio55521_track_files);
            
            // An expandable playlist is loaded from storage with a maximum age of 86,400,000 ms,
            // or 0 while track info is being restored. Any other playlist is built directly from
            // the track resource arrays and shown at once.
            if (playlistExpandable) {
            	refreshNeeded = true;
            	// Reload the saved playlist only if it is more than a day old, unless track info is being restored
            	loadPlaylist((showingTrackInfo || trackInfoItem != null) ? 0 : (24 * 60 * 60 * 1000));
            } else {
        		playlist = new PlaylistBuilder(Radio55521.this)
        			.setId("Radio55521/radio_playlist_228521_137436_55521")
        			.setTrackArrays(Radio55521.this, R.array.Radio55521_track_files, R.array.Radio55521_track_titles, R.array.Radio55521_track_descriptions, R.array.Radio55521_track_types)
        			.setExpandMode(ExpandMode.AUTOMATIC)
        			.setPlaylistOrder(getPlaylistOrder())
        			.setRepeatMode(RepeatMode.OFF)
        			.setOwner(getClass().getName())
        			.build();
        		updateListAdapter(list);
            }
            
        } else {
        	
        	// On a fresh start the flags are computed here; after recreation they already came
        	// from the bundle.
        	if (savedInstanceState == null) {
            	refreshNeeded = playlistExpandable = Playlist.isExpandable(Radio55521.this, R.array.Radio55521_track_types, R.array.Radio55521_track_files);
        	}
        	
	        if (Radio55521_PlaylistManager.isExpanding(Radio55521.this)) {
	        	showRefreshProgress();
	        }
        }
        
        // Hardware volume keys then adjust the music stream instead of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onActivityCreated(this);
        
        AdTracker.initialize(this);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu entries are added only for a valid playlist index. Each entry uses the list
        // position as item id and the action as group id, which onContextItemSelected decodes.
        super.onCreateContextMenu(menu, view, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
    	if (playlist != null && playlist.isValidIndex(index)) {
	        AudioItem audioItem = playlist.getItem(index);
	        if (audioItem != null) {
	        	menu.setHeaderTitle(audioItem.getTitle());
	        	// Track info
	        	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	        } else {
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	        if (ringtoneAllowed) {
	            menu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationSoundAllowed) {
	            menu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmSoundAllowed) {
	            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareAllowed) {
	        	// Share
	        	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
    	}
        
    }
    
    /**
     * The framework calls this once per id and reuses the dialog afterwards, so per-show content
     * belongs in onPrepareDialog.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	
    	switch (id) {
        case DIALOG_SHOW_ABOUT:
        	dialog = AboutDialogFactory.create(this);
            break;
        case DIALOG_SHOW_TRACK_INFO:
        	LayoutInflater factory = LayoutInflater.from(this);
        	// The inflated layout is kept in trackInfoView because onPrepareDialog fills its
        	// fields each time the dialog is shown.
        	final View trackInfoLayout = factory.inflate(R.layout.audio_track_info, null);
        	trackInfoView = trackInfoLayout;
        	dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoLayout)
                .setPositiveButton(android.R.string.ok, new Radio55521ClickDismissListener(this)
                )
                .setOnCancelListener(new Radio55521DismissCancelListener(this))
                .create();
            break;
        case DIALOG_GET_TRACK_INFO:
        	// An indeterminate progress dialog whose cancel listener receives this activity, shown
        	// while track info is fetched.
        	ProgressDialog modalDialog = new ProgressDialog(this);
        	dialog = modalDialog;
            modalDialog.setMessage(getString(R.string.getting_track_info));
            modalDialog.setIndeterminate(true);
            modalDialog.setOnCancelListener(new Radio55521CancelTaskListener(this));
        	break;
        default:
        	dialog = super.onCreateDialog(id);
        	break;
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
    	
        ShareActionProvider shareActionProvider;
        // The share provider is wired only when shareEnabled; otherwise the share item is removed
        // from the menu.
        if (shareEnabled) {
	    	MenuItem shareMenuItem = menu.findItem(R.id.share);
	        if (shareMenuItem != null) {
	        	shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
	        	shareActionProvider.setShareHistoryFileName("share_history.xml");
	        	shareActionProvider.setShareIntent(createShareIntent());
	        }
        } else {
        	menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item now exists, so a spinner requested earlier through refreshPending is
        // started here.
        if (refreshNeeded) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	if (refreshPending) {
	        	showRefreshProgress();
	        }
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {

    	LifecycleTracker.onActivityDestroyed(this);
    	
    	super.onDestroy();

    	// A running info task is cancelled and references dropped so the task cannot report back
    	// to this destroyed activity.
    	if (currentTask != null) {
    		currentTask.cancel(true);
    		currentTask = null;
    	}
    	trackInfoItem = null;
        audioService = null;
        
        // Clearing both drawables releases the background image with the activity.
        if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
    }
    
	@Override	
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The list position plus listOffset gives the playlist index; negative indices are
		// skipped.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean result = false;
    	
        switch (item.getItemId()) {

	        case R.id.stop:
	        	if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Radio55521.this, audioService.getClass()));
				}
	    		result = true;
	        	break;
	    	// The scroll position is saved before expanding so updateListAdapter can restore it
	    	// when the expanded playlist arrives.
	    	case R.id.refresh:
	    		saveListPosition();
	        	expandPlaylist();
	    		result = true;
	    		break;
	    	case R.id.share:
	    		startActivity(createShareIntent());
	    		result = true;
	    		break;
	    	// The shuffle items leave result false, so the item is still offered to
	    	// ActionBarHelper and the superclass afterwards.
	    	case R.id.shuffle_mode_on:
	    		setPlaylistOrder(PlaylistOrder.SHUFFLE, null);
	    		break;
	    	case R.id.shuffle_mode_off:
	    		setPlaylistOrder(PlaylistOrder.SEQUENTIAL, null);
	    		break;
	    	case R.id.repeat_mode_off:
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.OFF, null);
	    			result = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_single:
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
	    			result = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_all:
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			result = true;
	    		}
	    		break;
	    	case R.id.goto_current_track:
	    		if (audioService != null && audioService.isPlaying() && isPlayingPlaylist()) {
	    			// listOffset is subtracted to turn the service's playlist index back into a
	    			// list row.
	    			getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
	    		} else {
	    			Toast.makeText(Radio55521.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    		}
	    		result = true;
	    		break;
        }

    	if (!result) {
    		result = ActionBarHelper.handleOptionsItem(this, item);
    	}
    	
        if (!result) {
        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    @Override 
    protected void onPause() {
    	
    	LifecycleTracker.onPaused();
    	
    	LifecycleTracker.onActivityPaused(this);

    	super.onPause();

		// Saving on each pause means the list reopens at the same row even if the activity is
		// killed.
		saveListPosition();

		retainingInstance = false;
	}
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	
    	TextView titleView;
    	TextView detailsView;
    	
    	super.onPrepareDialog(id, dialog);
    	
    	switch (id) {

	    	// Each optional field's heading, divider line and text are shown together when the
	    	// value is non-empty and hidden together otherwise. The title falls back to the
	    	// no-title string.
	    	case DIALOG_SHOW_TRACK_INFO:
	    		if (showingTrackInfo && trackInfoView != null) {
	    			titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
	    			if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
	    			}
					
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					detailsView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (detailsView != null) {
							detailsView.setText(trackInfoArtist);
							detailsView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (detailsView != null) {
							detailsView.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					detailsView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (detailsView != null) {
							detailsView.setText(trackInfoAlbum);
							detailsView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (detailsView != null) {
							detailsView.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					detailsView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (detailsView != null) {
							detailsView.setText(trackInfoYear);
							detailsView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (detailsView != null) {
							detailsView.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					detailsView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (detailsView != null) {
							detailsView.setText(trackInfoShoutcast);
							detailsView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (detailsView != null) {
							detailsView.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					detailsView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (detailsView != null) {
							detailsView.setText(trackInfoDescription);
							detailsView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
						    	// The scroll is posted so it runs after the dialog has laid out
						    	// its text.
						    	scrollView.post(new Radio55521ScrollRunnable(this, scrollView));
						    }
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (detailsView != null) {
							detailsView.setVisibility(View.GONE);
						}
					}
					
	    		}
	    		break;
	    	// Runs every time the progress dialog is shown. Live streams query the stream URI, and
	    	// asset tracks read a file descriptor from the app's assets. Other tracks load
	    	// metadata from their URI. The task is stored in currentTask so cancel and destroy can
	    	// stop it.
	    	case DIALOG_GET_TRACK_INFO:
	    		final AudioItem audioItem = trackInfoItem;
	    		if (audioItem != null) {
    				if (audioItem.getTrackType().isLiveStream()) {
			    		StreamInfoCallback callback = new StreamInfoCallback(this, audioItem);
			    		StreamInfoTask task = new StreamInfoTask(callback);
			    		currentTask = task;
			    		task.execute(audioItem.getUri());
    				} else {
    					final Radio55521TrackInfoCallback callback = new Radio55521TrackInfoCallback(this, audioItem);
			    		if (audioItem.isAsset()) {
			    			MetadataTask task = new MetadataTask(callback);
			    			currentTask = task;
							try {
				    			final String filename = audioItem.getUri();
				    			String folder = playlist != null ? playlist.getFolder() : null;
				    			// A non-empty playlist folder is prefixed, so folder "tracks" and
				    			// file "a.mp3" give "tracks/a.mp3"; with no folder, the file name
				    			// is used as is.
				    			String assetPath;
					    		if (folder != null && !"".equals(folder)) {
					    			assetPath = folder + "/" + filename;
					    		} else {
					    			assetPath = filename;
					    		}
				    	    	task.execute(getAssets().openFd(assetPath));
							} catch (IOException e) {
								e.printStackTrace();
								currentTask = null;
								trackInfoItem = null;
								if (handler != null) {
		                    		handler.post(new Radio55521ShowTrackInfoRunnable(this, audioItem));
				    			}
							}
			    		} else {
			    			MetadataLoadTask task = new MetadataLoadTask(callback);
			    			currentTask = task;
			    			task.execute(audioItem.getUri());
			    		}
    				}
	    		} else {
		    		// With no item to look up, an error runnable is posted to the handler instead
		    		// of starting a task.
		    		if (handler != null) {
                		handler.post(new Radio55521TrackInfoErrorRunnable(this));
	    			}
	    		}
	        	break;
    	}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
    	return super.onPrepareOptionsMenu(menu);
	}

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// On restart, an expandable playlist is brought back in line with the manager's saved
    	// status. EXPANDED triggers a new expansion, and SAVED reloads the file if it is more than
    	// a day old. Other statuses change nothing.
    	if (playlistExpandable) {
	    	LifecycleTracker.onRestarted();
	        final PlaylistStatus status = Radio55521_PlaylistManager.getSavedStatus(Radio55521.this);
	        if (status == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        } else if (status == PlaylistStatus.SAVED) {
	        	loadPlaylist(24 * 60 * 60 * 1000);
	        }
    	}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	// Restore previous list state
    	listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override	
    protected void onResume() {
    	
    	super.onResume();
    	
    	// Applied once and cleared so later resumes do not jump back to an old scroll position.
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
   			listState = null;
    	}
    	
    	LifecycleTracker.onActivityResumed(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);

		// Save list state first!
		listState = getListView().onSaveInstanceState();		
		savedInstanceState.putParcelable("listState", listState);
		
		// The item is stored only while its info is being fetched; the scroll offset is read from
		// the live dialog only while the info dialog is showing.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View widget = trackInfoView.findViewById(R.id.scrollview);
				if (widget != null) {
					trackInfoScrollY = widget.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		
		// The refresh flags are saved so onCreate can restore the spinner and refresh item without
		// asking the manager again.
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
    	savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
    	savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
       	savedInstanceState.putString("StatusText", statusText);
	}

    @Override
    protected void onStart() {

    	super.onStart();
    	LifecycleTracker.onActivityStarted(this);
        
        ActionBarHelper.selectNavigationItem(getSupportActionBar(), navigationIndex);
        
		playerType = PodcastPreferences.getPlayerType(this);
        
        // Make sure that the AudioService is running!
        if (!serviceBound && !serviceBinding) {
        	serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev137436.app228521.audio.action.START", null, Radio55521.this, AudioService.class);
            intent.putExtra("com.mivorio.dev137436.app228521.extra.PLAYER_TYPE", AudioManager.STREAM_MUSIC);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!audioCacheBound) {
            bindService(new Intent(Radio55521.this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
	    // Each receiver is registered once per start and listens only for its own sender's actions
	    // with the default category.
	    if (audioServiceReceiver == null) {
	    	IntentFilter filter = new IntentFilter(
	    		"com.mivorio.dev137436.app228521.broadcast.STATE_CHANGED");
	    	filter.addAction("com.mivorio.dev137436.app228521.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.mivorio.dev137436.app228521.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.mivorio.dev137436.app228521.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.mivorio.dev137436.app228521.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio55521AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
	    }
	    if (setRingtoneReceiver == null) {
	    	IntentFilter filter = new IntentFilter(
	    		"com.mivorio.dev137436.app228521.SetRingtoneService.RINGTONE_SET");
	    	filter.addAction("com.mivorio.dev137436.app228521.SetRingtoneService.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Radio55521SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	        	registerReceiver(setRingtoneReceiver, filter);
	        }
	    }
	    if (playlistManagerReceiver == null) {
	    	IntentFilter filter = new IntentFilter(
	    		"com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	filter.addAction("com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	filter.addAction("com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	filter.addAction("com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	filter.addAction("com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Radio55521PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, filter);
	        }
	    }
    	// This does nothing until audioService is set and holds this activity's playlist.
    	refreshPlaybackUi();
    }

	@Override
    protected void onStop() {
        
		super.onStop();

		// The playlist is saved only when the manager is not already saving or expanding, so two
		// writes of the same file do not overlap.
		if (playlistExpandable && !Radio55521_PlaylistManager.isSavingOrExpanding(Radio55521.this)) {
			// Save the playlist to local storage.
			savePlaylist();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
        // Unbind from the service
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
        	serviceBinding = false;
        }
        if (audioCacheBound) {
            unbindService(audioCacheServiceConnection);
            audioCacheBound = false;
        }
        
        // Receivers are nulled after unregistering so onStart creates and registers fresh ones.
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
    	}
        if (setRingtoneReceiver != null) {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
    	}
        if (playlistManagerReceiver != null) {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
    	}
        
		// Dropping these view references makes the next update look them up again.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
        
    	LifecycleTracker.onStopped();
    }
	
	@Override
	protected void onUserLeaveHint() {
	}
}
