/*
 * Drives a radio-station screen that shows a playlist in a list, binds to an audio playback
 * service and an audio cache service, and sends play, pause, stop, previous and next requests to
 * the playback service as intents. The playlist is built straight from resource arrays, or, when
 * those arrays are expandable, comes from a playlist manager service that loads, expands and saves
 * it as a JSON file and answers by broadcast. Receivers registered in onStart and unregistered in
 * onStop write the results back into the package-visible fields here, such as playlist, statusText
 * and seekBar. Track info for a chosen row is loaded behind progress dialog 3, and dialog 2
 * displays the stored info fields.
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
import android.text.format.DateUtils;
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

public class Radio55522 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Registered in onStart and unregistered in onStop; null whenever it is not registered, which
	 * is how onStart knows to register it again.
	 */
	private Radio55522PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Content view of the track-info dialog (id 2), inflated in onCreateDialog; onPrepareDialog
	 * fills it and onSaveInstanceState reads its scroll position from it.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info scroll view, carried across recreation in the bundle and
	 * set back to 0 by resetTrackInfoScroll.
	 */
	int trackInfoScrollY;
	/**
	 * These info strings feed dialog 2; a null or empty value hides that field's heading, line and
	 * text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info dialog 3 is loading; it is saved as GettingTrackInfo, so a recreated
	 * activity knows a load was under way.
	 */
	AudioItem infoItem;
	/**
	 * Background metadata task started while dialog 3 is prepared; cancelled in onDestroy.
	 */
	Cancelable loadingTask;
	/**
	 * True when the track arrays must go through the playlist manager, so the playlist is loaded,
	 * expanded and saved by that service rather than built here.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state from the saved bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item; null until the options menu exists, or when that menu has no refresh
	 * action.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when progress was asked for before the refresh item existed, so onCreateOptionsMenu
	 * shows it as soon as the item is found.
	 */
	private boolean showProgressWhenReady;
	/**
	 * Whether the refresh action stays in the options menu; onCreate sets it only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True while dialog 2 is open; onPrepareDialog fills the view only then, and onCreate asks for
	 * a max playlist age of 0 when it was saved as set.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to a list position to give a playlist track index, e.g. row 3 with offset 0 is track
	 * 3.
	 */
	private int listOffset;
	/**
	 * -1 until onCreate looks up this activity's entry in the action-bar navigation list.
	 */
	int navigationIndex = -1;
	/**
	 * Playlist shown in the list; the playlist manager receiver replaces it when a loaded or
	 * expanded playlist arrives, and it may be null until then.
	 */
	Playlist playlist;
	CacheStore cacheStore;
	/**
	 * Dropped in onStop; the playback receiver looks it up again when it handles a stopped state.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle, kept so the title survives recreation.
	 */
	String statusText;
	/**
	 * Playback service; every use here checks it for null, and onDestroy sets it back to null.
	 */
	AudioService audioService;
	private Radio55522AudioServiceReceiver audioServiceReceiver;
	/**
	 * True while cacheConnection is bound; onStart binds only when it is false and onStop unbinds
	 * only when it is true.
	 */
	boolean cacheBound;
	/**
	 * Cache service; when it is null, cache requests go out as intents to AudioCacheService
	 * instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	private Radio55522SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Read again from the podcast preferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast reused for every mode message, so a new message replaces the shown one rather than
	 * queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * serviceConnected is cleared in onStop; serviceBinding marks a bind request in flight so
	 * onStart and playTrack do not bind twice before the connection reports back.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate the context-menu entries and are checked again in onContextItemSelected;
	 * the ringtone, notification and alarm entries stay hidden while their flags are false.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean blinkVisible = false;
	
	/**
	 * Main-thread handler used to post the track-info fallbacks when no item is set or an asset
	 * cannot be opened.
	 */
	private final Handler handler = new Handler();
	
	private ServiceConnection audioConnection = new AudioPlayerConnection(this);
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
	/**
	 * Started while playback is paused and stopped on the preparing, playing and stopped states by
	 * the playback receiver.
	 */
	RepeatingTimer blinkTimer = new RepeatingTimer(new Radio55522VisibilityToggleTask(this));
	
	/**
	 * Posted on the time view one second after updatePlaybackUi runs while the service is playing.
	 */
	Runnable positionUpdater = new PositionUpdater(this);
	
    /**
     * Builds the screen, then either builds the playlist from the resource arrays or asks the
     * playlist manager for it; if the manager is already busy, only the flags and the refresh
     * progress are restored. Saved state is read before that choice, because an info load or open
     * info dialog changes the age limit passed to the manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	boolean gettingTrackInfo = false;
    	
    	super.onCreate(savedInstanceState);
        setContentView(com.mivorio.dev137436.app228521.R.layout.audio_list);
        
        // The controls stub is replaced by the radio controls layout; setInflatedId(View.NO_ID)
        // lets the inflated root keep its own id, and a failed inflation hides the stub.
        ViewStub controls = (ViewStub)findViewById(com.mivorio.dev137436.app228521.R.id.music_controls);
        if (controls != null)
        {
            controls.setLayoutResource(com.mivorio.dev137436.app228521.R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            View controlsView = controls.inflate();
            if (controlsView == null)
                controls.setVisibility(View.GONE);
        }

    	// The buttons come from the inflated controls; each one found gets this activity as its
    	// click listener.
    	if (playButton == null)
    		playButton = (ImageButton)findViewById(com.mivorio.dev137436.app228521.R.id.play);
    	if (playButton != null)
    		playButton.setOnClickListener(this);

    	if (pauseButton == null)
    		pauseButton = (ImageButton)findViewById(com.mivorio.dev137436.app228521.R.id.pause);
    	if (pauseButton != null)
    		pauseButton.setOnClickListener(this);
        
    	if (stopButton == null)
    		stopButton = (ImageButton)findViewById(com.mivorio.dev137436.app228521.R.id.stop);
    	if (stopButton != null)
    		stopButton.setOnClickListener(this);
    	

    	if (navigationIndex == -1) {
			navigationIndex = ActionBarHelper.indexOfCurrentActivity(this);
		}
    	
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.configureActionBar(actionBar, false);

        	ActionBarHelper.setupNavigationList(actionBar, navigationIndex);
            
        }
        
        ListView list = getListView();
        registerForContextMenu(list);
        
        backgroundImage = (ImageView)findViewById(com.mivorio.dev137436.app228521.R.id.background_image);
		if (backgroundImage != null)
		{
			// The station background is set when the layout has a background image view.
			ImageLoader.loadImage(backgroundImage, getResources(), com.mivorio.dev137436.app228521.R.drawable.radio55522_background_image);
		}
		View backgroundFrosting = findViewById(com.mivorio.dev137436.app228521.R.id.background_frosting);
		// ARGB colour with alpha 0x7F, a grey about half transparent, laid over the background
		// image.
		if (backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(0x7F333333);

    	// Restores what onSaveInstanceState wrote; gettingTrackInfo becomes true only when an item
    	// was still loading info.
    	if (savedInstanceState != null)
    	{
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
    		if (infoItem != null)
    			gettingTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The title view is filled at once so the last status text survives rotation.
			if (statusText != null)
				setTrackTitle(statusText);
    		showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    		}

    	// The playlist source is decided only when the manager is not loading or expanding;
    	// otherwise its broadcast will bring the playlist.
    	if (!Radio55522_PlaylistManager.isLoadingOrExpanding(this))
    	{
    		playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev137436.app228521.R.array.Radio55522_track_types, com.mivorio.dev137436.app228521.R.array.Radio55522_track_files);
	    	if (playlistExpandable)
	    	{
	    		needRefreshAction = true;
	    		// Passes a max age of 0 ms when info was being loaded or shown, and one day
	    		// otherwise; the manager service reads this limit.
	    		loadPlaylist(gettingTrackInfo || showingTrackInfo ? 0L : DateUtils.DAY_IN_MILLIS);
	    	}
	    	else
	    	{
	    		// Non-expandable arrays are built into the playlist here, with the current shuffle
	    		// order and repeat off, and shown in the list at once.
	    		playlist = new PlaylistBuilder(this).setId("Radio55522/radio_playlist_228521_137436_55522").
	    							setTrackArrays(this, com.mivorio.dev137436.app228521.R.array.Radio55522_track_files, com.mivorio.dev137436.app228521.R.array.Radio55522_track_titles, com.mivorio.dev137436.app228521.R.array.Radio55522_track_descriptions, com.mivorio.dev137436.app228521.R.array.Radio55522_track_types).
	    							setExpandMode(ExpandMode.AUTOMATIC).
	    							setPlaylistOrder(getPlaylistOrder()).
	    							setRepeatMode(RepeatMode.OFF).
	    							setOwner(getClass().getName()).
	    							build();
	    		setupList(list);
	    	}
    	}
    	else
    	{
    		// On a first start while the manager is busy, the flags come from the arrays because
    		// there is no bundle to read them from.
    		if (savedInstanceState == null)
    			needRefreshAction = playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev137436.app228521.R.array.Radio55522_track_types, com.mivorio.dev137436.app228521.R.array.Radio55522_track_files);
    		// Shows the spinner now or, when the menu item does not exist yet, once
    		// onCreateOptionsMenu runs.
    		if (Radio55522_PlaylistManager.isExpanding(this))
    			showRefreshProgress();
    		}
    	
    	// Volume keys on this screen adjust the music stream.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	LifecycleTracker.onActivityCreated(this);
    	AdTracker.initialize(this);
    }
    
	/**
	 * Play hands this activity's playlist to the service before asking it to play the current
	 * index. Prev and next go to the service only when it already plays this playlist; otherwise
	 * they just move the local selection and redraw the list. A null view or an unknown id does
	 * nothing.
	 */
	@Override
	public void onClick(View v)
	{
	        int viewId;

	        if (v == null)
	        	return;

	        viewId = v.getId();
	        if (viewId == com.mivorio.dev137436.app228521.R.id.play)
	        	{
	        	if (audioService == null)
	        		return;
	        	
	        	audioService.setPlaylist(playlist);
	        	
            	audioService.syncPlaylist();
	        	
	        	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Track index falls back to 0 when there is no playlist.
				intent.putExtra("com.mivorio.dev137436.app228521.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev137436.app228521.extra.PLAYER_TYPE", AudioManager.STREAM_MUSIC);
				startService(intent);
            	return;
	        	}
	        
	        if (viewId == com.mivorio.dev137436.app228521.R.id.pause)
	        	{
	        	if (audioService == null)
	        		return;
	        	
	        	startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	        	return;
	        	}
	        
	        if (viewId == com.mivorio.dev137436.app228521.R.id.stop)
	        {
	    		if (audioService == null)
	    			return;
	    		
	    		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	    		return;
	    	}
	        
	        if (viewId == com.mivorio.dev137436.app228521.R.id.prev)
	        {
	        	if (isServiceOnPlaylist())
	        	{
	        		startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
	        		return;
	        	}

	        	if (playlist != null)
	        	{
	        		playlist.previous();
	        		
	        		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	        		if (adapter != null)
	        			adapter.notifyDataSetChanged();
	        	}
	        	else
	        		Toast.makeText(this, com.mivorio.dev137436.app228521.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	
	            return;
	        }
	        
	        if (viewId == com.mivorio.dev137436.app228521.R.id.next)
	        {
	        	if (isServiceOnPlaylist())
	        	{
	        		startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
	        		return;
	        	}
	        	if (playlist != null)
	        	{
	        		playlist.next(AdvanceReason.MANUAL);
	        		
	        		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	        		if (adapter != null)
	        			adapter.notifyDataSetChanged();
	        	}
	        	else
	        		Toast.makeText(this, com.mivorio.dev137436.app228521.R.string.error_no_playlist, Toast.LENGTH_LONG).show();

	            return;
	        }
	        
	        // Toggles between sequential and shuffle, starting from the order getPlaylistOrder
	        // reports.
	        if (viewId == com.mivorio.dev137436.app228521.R.id.indicator_shuffle_box)
	        {
	        	if (getPlaylistOrder() == PlaylistOrder.SEQUENTIAL)
	        	{
	        		setShuffleMode(PlaylistOrder.SHUFFLE, "Shuffle is on.");
	        	}
	        	else
	        	{
	        		setShuffleMode(PlaylistOrder.SEQUENTIAL, "Shuffle is off.");
	        	}
	        	
	            return;
	        }
	        
	        if (viewId == com.mivorio.dev137436.app228521.R.id.indicator_repeat_box)
	        {
	        	// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
	        	// cycle starts from OFF, so the first tap selects ONE_TRACK.
	        	RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	        	
	        	switch (repeatMode)
	        	{
	        		case OFF:
	        			setRepeatMode(RepeatMode.ONE_TRACK, getString(com.mivorio.dev137436.app228521.R.string.repeating_current_song));
	        			break;
	        		case ONE_TRACK:
	        			setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.mivorio.dev137436.app228521.R.string.repeating_all_songs));
	        			break;
	        		case ALL_TRACKS:
	        			setRepeatMode(RepeatMode.OFF, getString(com.mivorio.dev137436.app228521.R.string.repeat_is_off));
	        			break;
	        		default:
	        			break;
	        	}
	        	
	            return;
	        }

	}
	
	@Override
	protected void onListItemClick (ListView l, View v, int position, long id)
	{
		// Converts the row to a track index, e.g. row 2 with offset 0 plays track 2; negative
		// indices are ignored.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0)
			playTrack(trackIndex);
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Selects the track locally first, then, if the adapter has an item at that index and the
	 * service exists, hands the service the playlist with resume turned off and starts playback of
	 * that index. The same intent is used to bind when not yet connected; otherwise buttons and
	 * time are refreshed now.
	 */
	private void playTrack(int trackIndex)
	{
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		
		if (getListAdapter().getItem(trackIndex) == null)
			return;
		
		if (audioService == null)
			return;
		
		audioService.setPlaylist(playlist);
		audioService.syncPlaylist();
		audioService.setResumeEnabled(false);
		
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.mivorio.dev137436.app228521.extra.TRACK_INDEX", trackIndex);
		startService(intent);

        // Dropping the cached title view makes updatePlaybackUi set the title again from the
        // service.
        trackTitleView = null;

		if (!serviceConnected)
		{
			serviceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
			updatePlaybackUi();
	}
	
	// Hands a freshly loaded playlist to the service, keeping the service's current track when both lists come from the same source.
	void restoreServicePlaylist(Playlist newPlaylist)
	{
		if (audioService == null || newPlaylist == null)
			return;
		
		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
		{
			Playlist.logState();
			
			// When the service plays a playlist other than the current one, the new playlist is
			// taken over only if it has the same source, and then the service's selection is
			// carried into it.
			if (!servicePlaylist.matches(playlist))
			{
				if (!servicePlaylist.isSameAs(newPlaylist))
					return;
				
				int trackIndex = servicePlaylist.getCurrentIndex();
				// If the service's index is unset or no longer points at its current item, that
				// item is looked up in the new playlist by identity and then by URI, giving -1
				// when it is not found.
				if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))
				{
					AudioItem selectedItem = audioService.getCurrentItem();
					if (selectedItem != null)
					{
						trackIndex = newPlaylist.indexOf(selectedItem);
						if (trackIndex == -1)
							trackIndex = newPlaylist.indexOfUri(selectedItem.getUri());
					}
					else
						trackIndex = -1;
				}
				// An index of -1 or out of range leaves the new playlist's selection as it was.
				if (newPlaylist.isValidIndex(trackIndex))
					newPlaylist.setCurrentIndex(trackIndex);
			}
			
			// Playback state is copied whenever the service has a playlist, even when the
			// selection was not carried over.
			newPlaylist.setPlaybackState(audioService.getState());
		}
		
		audioService.setPlaylist(newPlaylist);
		audioService.syncPlaylist();
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and the file the cache maps
	 * it to exists.
	 */
	final boolean isDownloaded(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType)
	{
		String soundName;
		
		switch(soundType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				soundName = getString(com.mivorio.dev137436.app228521.R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				soundName = getString(com.mivorio.dev137436.app228521.R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				soundName = getString(com.mivorio.dev137436.app228521.R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		
		return soundName;
	}
	
	/**
	 * Checks external storage, playlist, item and live stream in that order and shows a toast for
	 * the first failure. A device without a phone radio may still take notification and alarm
	 * sounds but not a ringtone. On success SetRingtoneService gets the item, the playlist folder
	 * and the type.
	 */
	private void setAsSound(int trackIndex, int soundType)
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Toast.makeText(this, getString(com.mivorio.dev137436.app228521.R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist == null)
			Toast.makeText(this, com.mivorio.dev137436.app228521.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		else
		{
			AudioItem trackItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
			if (trackItem == null)
			{
				Toast.makeText(this, com.mivorio.dev137436.app228521.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else if (trackItem.getTrackType().isLiveStream())
			{
				Toast.makeText(this, getString(com.mivorio.dev137436.app228521.R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
			}
			else
			{
				TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				// Counts as having a phone when the telephony service is missing or reports any
				// phone type other than none.
				boolean hasPhoneConnection = telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? false : true;
				if (!hasPhoneConnection && soundType == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(this, com.mivorio.dev137436.app228521.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
				else
				{
					Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
					ringtoneIntent.putExtra("com.mivorio.dev137436.app228521.SetRingtoneService.AUDIO_ITEM", trackItem);
					ringtoneIntent.putExtra("com.mivorio.dev137436.app228521.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					ringtoneIntent.putExtra("com.mivorio.dev137436.app228521.SetRingtoneService.RINGTONE_TYPE", soundType);
					startService(ringtoneIntent);
				}

			}

		}
	}
	
	/**
	 * Creates the adapter once and afterwards only swaps its playlist, then restores the list
	 * position written by savePlaybackState, defaulting to the top.
	 */
	void setupList(ListView listView)
	{
		if (listView == null)
			return;
		
		if (getListAdapter() == null)
			setListAdapter(new PlaylistAdapter(this, playlist, com.mivorio.dev137436.app228521.R.layout.audio_list_row_radio55522));
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			int listIndex = preferences.getInt("listIndex", 0);
			int listTop = preferences.getInt("listTop", 0);

			getListView().setSelectionFromTop(listIndex, listTop);

		}
	}
	
	/**
	 * Applies the order to both the local and the service playlist, then stores its name under
	 * PLAYLIST_MODE in the shared AudioActivity preferences; a null or empty text shows no toast.
	 */
	private void setShuffleMode(PlaylistOrder order, String displayText)
	{
		if (playlist != null)
			playlist.setOrder(order);
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
			servicePlaylist.setOrder(order);

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app228521.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}

		if (displayText != null && displayText.length() > 0)
            showToast(displayText);
	}
	
	/**
	 * Same pattern as setShuffleMode, writing the repeat mode name under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String displayText)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app228521.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (displayText != null && displayText.length() > 0)
            showToast(displayText);
	}
	
	/**
	 * Reuses one toast, creating it on first use and replacing its text each time.
	 */
	private void showToast(String text)
	{
        if (text == null || text.length() == 0)
        	return;

        if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (toast != null)
        {
            toast.setText(text);
            toast.show();
        }
        
	}

	/**
	 * True when the service's playlist has the same source as this one; controls use it to choose
	 * between talking to the service and only moving the local list.
	 */
	final boolean isServiceOnPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * The order comes from the local playlist, else from the service, else SEQUENTIAL.
	 */
	final PlaylistOrder getPlaylistOrder()
	{
		PlaylistOrder order = null;
		if (order == null)
		{
			if (playlist != null)
				order = playlist.getOrder();
			else if (audioService != null)
				order = audioService.getPlaylistOrder();
			else
				order = PlaylistOrder.SEQUENTIAL;
		}
		return order;
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * The share item stays only while shareMenuEnabled is set, and the refresh item only while
     * needRefreshAction is set; a spinner requested before the menu existed is shown once the
     * refresh item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(com.mivorio.dev137436.app228521.R.menu.radio_list_options_menu, menu);

    	
	    if (shareMenuEnabled)
	    {
	    	MenuItem shareItem = menu.findItem(com.mivorio.dev137436.app228521.R.id.share);
		    if (shareItem != null)
		    {
            	ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
            	// Share history is kept in share_history.xml, and the share intent reflects what
            	// is playing when the menu is created.
            	shareActionProvider.setShareHistoryFileName("share_history.xml");
            	shareActionProvider.setShareIntent(createShareIntent());
		    }
	    }
	    else
	    	menu.removeItem(com.mivorio.dev137436.app228521.R.id.share);

		inflater.inflate(com.mivorio.dev137436.app228521.R.menu.default_options_menu, menu);

	    if (needRefreshAction)
	    {
	    	refreshMenuItem = menu.findItem(com.mivorio.dev137436.app228521.R.id.refresh);
	    	if (showProgressWhenReady)
	    		showRefreshProgress();
	    }
	    else
	    {
	    	refreshMenuItem = null;
	    	menu.removeItem(com.mivorio.dev137436.app228521.R.id.refresh);
	    }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onBackPressed() {
    	LifecycleTracker.onBackPressed(this);
    	super.onBackPressed();
    }
    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then
     * releases everything onStart acquired: both service bindings and all three receivers. Cached
     * views are dropped so they are looked up again, and the refresh spinner is hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        
        if (playlistExpandable)
        {
        	if (!Radio55522_PlaylistManager.isSavingOrExpanding(this))
        		savePlaylist();
        }
        
        if (cacheSyncTask != null)
        {
        	cacheSyncTask.cancel(true);
        	cacheSyncTask = null;
        }
        
        if (serviceConnected)
        {
        	unbindService(audioConnection);
        	// Both flags are reset so the next onStart binds again.
        	serviceConnected = false;
        	serviceBinding = false;
        }
        if (cacheBound)
        {
        	unbindService(cacheConnection);
        	cacheBound = false;
        }
        
        if (audioServiceReceiver != null)
        {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
        
        trackTitleView = null;
        
        seekBar = null;
        
		hideRefreshProgress();
		
		LifecycleTracker.onStopped();
    }
    
	/**
	 * Asks the manager to write the current playlist to Radio55522_playlist.json; the result comes
	 * back by broadcast.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.action.SAVE", null, this, Radio55522_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.FILENAME", "Radio55522_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}
	
	/**
	 * Asks the manager to read the JSON file under the given age limit; the answer is
	 * PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist
	 * instead.
	 */
	private void loadPlaylist(long maxPlaylistAge)
	{
		Intent intent = new Intent("com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.action.LOAD", null, this, Radio55522_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.FILENAME", "Radio55522_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
		startService(intent);
	}
	
    /**
     * Saves list position and player state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause()
    {
    	LifecycleTracker.onPaused();
    	LifecycleTracker.onActivityPaused(this);
        super.onPause();
        
        savePlaybackState();
        
        retainingInstance = false;
    }
    
	/**
	 * For expandable playlists, acts on the manager's stored status: EXPANDED starts a new
	 * expansion and SAVED starts a reload with a one-day limit.
	 */
	@Override
	protected void onRestart() {
		
	        super.onRestart();
	        
	        if (playlistExpandable)
	        {
	        	LifecycleTracker.onRestarted();
	        	PlaylistStatus status = Radio55522_PlaylistManager.readStatus(this);
	        	if (status == PlaylistStatus.EXPANDED)
	        		expandPlaylist();
	        	else if (status == PlaylistStatus.SAVED)
	        		loadPlaylist(DateUtils.DAY_IN_MILLIS);
	        }
	        
			
			}
	
	/**
	 * Records the first visible row and its pixel offset, e.g. row 5 scrolled 20 px up gives
	 * listIndex 5 and listTop -20, which setupList passes to setSelectionFromTop; player state
	 * name and current track are added only when a playlist exists.
	 */
	private void savePlaybackState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
    /**
     * The list state is kept here and applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
        
        LifecycleTracker.onActivityResumed(this);
    }
    
    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Cancels any running info task and drops the service and the background drawables.
     */
    @Override
    protected void onDestroy()
    {
    	LifecycleTracker.onActivityDestroyed(this);
    	super.onDestroy();
    	
    	if (loadingTask != null)
    	{
    		loadingTask.cancel(true);
    		loadingTask = null;
    	}

    	infoItem = null;
    		
    	audioService = null;
    	
    	if (backgroundImage != null)
    	{
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
    	
    }
    
    /**
     * Saves what onCreate reads back. The info scroll offset is read from the open dialog and
     * written only while it shows, so onCreate then defaults it to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	
    	listState = getListView().onSaveInstanceState();
    	savedInstanceState.putParcelable("listState", listState);
    	
    	// A pending info item is saved only when set, which is how onCreate tells a load in
    	// flight.
    	if (infoItem != null)
    		savedInstanceState.putParcelable("GettingTrackInfo", infoItem);
    	savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if (showingTrackInfo && trackInfoView != null)
    	{
	    	View scrollView = trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.scrollview);
	    	if (scrollView != null)
	    	{
	    		trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
	    	}
    	}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
    }
    
	/**
	 * Binds the playback service with a START intent for the music stream unless a bind is made or
	 * pending, binds the cache service if not bound, registers each receiver not yet registered,
	 * and then refreshes the playback controls.
	 */
	@Override
	protected void onStart() {
		
	        super.onStart();
	        
	    	LifecycleTracker.onActivityStarted(this);
	    	ActionBarHelper.selectNavigationItem(getSupportActionBar(), navigationIndex);

			playerType = PodcastPreferences.getPlayerType(this);
			
	        if (!serviceConnected && !serviceBinding)
	        {
	        	serviceBinding = true;
				Intent intent = new Intent("com.mivorio.dev137436.app228521.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.mivorio.dev137436.app228521.extra.PLAYER_TYPE", AudioManager.STREAM_MUSIC);
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        }
	        if (!cacheBound)
	        	bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	        
	        if (audioServiceReceiver == null)
	        {
	        	IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app228521.broadcast.STATE_CHANGED");
	        	filter.addAction("com.mivorio.dev137436.app228521.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        	filter.addAction("com.mivorio.dev137436.app228521.broadcast.POSITION_CHANGED");
	        	filter.addAction("com.mivorio.dev137436.app228521.broadcast.TRACK_CHANGED");
	        	filter.addAction("com.mivorio.dev137436.app228521.broadcast.ERROR");
	            filter.addCategory(Intent.CATEGORY_DEFAULT);
	            audioServiceReceiver = new Radio55522AudioServiceReceiver(this);
	            if (audioServiceReceiver != null)
	            	registerReceiver(audioServiceReceiver, filter);
	        }

	        if (setRingtoneReceiver == null)
	        {
	        	IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app228521.SetRingtoneService.RINGTONE_SET");
	        	filter.addAction("com.mivorio.dev137436.app228521.SetRingtoneService.ERROR");
	            filter.addCategory(Intent.CATEGORY_DEFAULT);
	            setRingtoneReceiver = new Radio55522SetRingtoneReceiver(this);
	            if (setRingtoneReceiver != null)
	            	registerReceiver(setRingtoneReceiver, filter);
	        }

	        if (playlistManagerReceiver == null)
	        {
	        	IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        	filter.addAction("com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        	filter.addAction("com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        	filter.addAction("com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        	filter.addAction("com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.ERROR");
	            filter.addCategory(Intent.CATEGORY_DEFAULT);
	            playlistManagerReceiver = new Radio55522PlaylistManagerReceiver(this);
	            if (playlistManagerReceiver != null)
	            	registerReceiver(playlistManagerReceiver, filter);
	        }

	        updatePlaybackUi();
	}
	
	/**
	 * Sends the manager a playlist with this station's id, the current order and repeat off but no
	 * track arrays, together with the array resource ids, so the manager can fill it, save it to
	 * the JSON file and broadcast PLAYLIST_EXPANDED; the refresh spinner runs until then.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.action.EXPAND", null, this, Radio55522_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this).setId("Radio55522/radio_playlist_228521_137436_55522").
									setExpandMode(ExpandMode.AUTOMATIC).
									setPlaylistOrder(getPlaylistOrder()).
									setRepeatMode(RepeatMode.OFF).
									setOwner(getClass().getName()).
									build();
		if (playlist != null)
		{
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev137436.app228521.R.array.Radio55522_track_files);
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev137436.app228521.R.array.Radio55522_track_titles);
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev137436.app228521.R.array.Radio55522_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev137436.app228521.R.array.Radio55522_track_types);
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.FILENAME", "Radio55522_playlist.json");
			intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, com.mivorio.dev137436.app228521.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
		
			setupList(getListView());
		}

	}

	// Drops the finished or cancelled track-info task.
	void clearTrackInfoTask()
	{
		loadingTask = null;
	}
	
	// Clears the item whose info was loading, so a recreated activity does not load it again.
	void clearTrackInfoItem()
	{
		infoItem = null;
	}
	
	// Freshly loaded track info opens scrolled to the top.
	void resetTrackInfoScroll()
	{
		trackInfoScrollY = 0;
	}
	
	// Drops the cache service that went away; cache requests then go by intent.
	void clearCacheService()
	{
		audioCacheService = null;
	}
	
	static void updateInfoDisplay()
	{
	}
	
	// This station asks the service for no special playback options.
	static int getPlaybackOptions()
	{
		return 0;
	}
	
	/**
	 * Looks up the time view on first use and keeps it for later calls.
	 */
	void setElapsedTime(String text)
	{
    	if (currentTimeView == null)
    		currentTimeView = (TextView)findViewById(com.mivorio.dev137436.app228521.R.id.time_current);
    	if (currentTimeView != null)
    		currentTimeView.setText(text);
	}
	
	/**
	 * Stores the text even when no title view exists, so it can be saved and shown after
	 * recreation.
	 */
	void setTrackTitle(String text)
	{
		statusText = text;
		
        if (trackTitleView == null)
        	trackTitleView = (TextView)findViewById(com.mivorio.dev137436.app228521.R.id.track_title);
        if (trackTitleView != null)
        	trackTitleView.setText(text);
	}
	
	/**
	 * Exactly one of play and pause is visible when both exist: pause only while playing this
	 * playlist, so a service playing another playlist still shows play.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
    	boolean playingThisPlaylist = playing && isServiceOnPlaylist();
    	
    	if (playButton == null)
    		playButton = (ImageButton)findViewById(com.mivorio.dev137436.app228521.R.id.play);
        if (playButton != null)
        {
        	if (playingThisPlaylist)
        		playButton.setVisibility(View.GONE);
        	else
        		playButton.setVisibility(View.VISIBLE);
        }
        
    	if (pauseButton == null)
    		pauseButton = (ImageButton)findViewById(com.mivorio.dev137436.app228521.R.id.pause);
        if (pauseButton != null)
        {
        	if (playingThisPlaylist)
        		pauseButton.setVisibility(View.VISIBLE);
        	else
        		pauseButton.setVisibility(View.GONE);
        }

	}
	
	/**
	 * Does nothing unless the service plays this playlist. A prepared service gets its position
	 * shown, or 0:00 for -1, and positionUpdater is scheduled one second ahead while playing; an
	 * unprepared service shows 0:00.
	 */
	final void updatePlaybackUi()
	{
		if (audioService != null && isServiceOnPlaylist())
		{
			if (audioService.isPrepared())
			{
				// The title is set only after the cached view was dropped, e.g. by playTrack or
				// onStop.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
		    	int position = audioService.getPosition();
		    	if (position != -1)
		    		setElapsedTime(TimeFormatter.format(position));
		    	else
		    		setElapsedTime("0:00");
	            
		    	if (audioService.isPlaying() && currentTimeView != null)
		    		currentTimeView.postDelayed(positionUpdater, 1000);
			}
	    	else
	    		setElapsedTime("0:00");

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Also clears any pending request, so a later menu creation shows no spinner.
	 */
	final void hideRefreshProgress()
	{
	    if (refreshMenuItem != null)
	    	refreshMenuItem.setActionView(null);
	    
	    showProgressWhenReady = false;
	}

	/**
	 * Shows the spinner now when the item exists; otherwise remembers the request for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
	    if (refreshMenuItem != null)
	    {
	    	refreshMenuItem.setActionView(com.mivorio.dev137436.app228521.R.layout.actionbar_indeterminate_progress);
	    	showProgressWhenReady = false;
	    }
	    else
	    	showProgressWhenReady = true;
		
	}
	
	/**
	 * Refresh saves the list position before expanding so setupList can restore it when the new
	 * playlist arrives. Shuffle items leave handled false and so also reach the helper and the
	 * superclass; repeat items count as handled only with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		
		switch (item.getItemId())
		{
			case com.mivorio.dev137436.app228521.R.id.refresh:
				savePlaybackState();
				
				expandPlaylist();

		    	handled = true;
				break;
			case com.mivorio.dev137436.app228521.R.id.share:
				startActivity(createShareIntent());
		    	handled = true;
				break;

			case com.mivorio.dev137436.app228521.R.id.shuffle_mode_on:
            	setShuffleMode(PlaylistOrder.SHUFFLE, null);
				break;

			case com.mivorio.dev137436.app228521.R.id.shuffle_mode_off:
            	setShuffleMode(PlaylistOrder.SEQUENTIAL, null);
				break;

			case com.mivorio.dev137436.app228521.R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case com.mivorio.dev137436.app228521.R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case com.mivorio.dev137436.app228521.R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case com.mivorio.dev137436.app228521.R.id.goto_current_track:
				// Scrolls to the service's current track turned into a list row, e.g. track 7 with
				// offset 0 selects row 7; otherwise a toast says there is no current track.
				if (audioService != null && audioService.isPlaying() && isServiceOnPlaylist())
					getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
				else
					Toast.makeText(this, com.mivorio.dev137436.app228521.R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;
				break;

			case com.mivorio.dev137436.app228521.R.id.stop:
	    		if (audioService != null)
	    			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));

		    	handled = true;
	    		break;

		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
    /**
     * Each entry uses its group id as the action code and the list row as its item id, so
     * onContextItemSelected can rebuild the track index; invalid indices add nothing, and the info
     * entry needs an existing item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int trackIndex = info.position + listOffset;
        if (playlist == null || !playlist.isValidIndex(trackIndex))
            return;
        
        AudioItem selectedItem = playlist.getItem(trackIndex);
        if (selectedItem != null)
        {
        	menu.setHeaderTitle(selectedItem.getTitle());
        	menu.add(6, info.position, 0, com.mivorio.dev137436.app228521.R.string.audio_context_menu_track_info);
        }
        else
        	menu.setHeaderTitle(com.mivorio.dev137436.app228521.R.string.audio_context_menu_title);
        
        if (ringtoneEnabled)
        	menu.add(1, info.position, 0, com.mivorio.dev137436.app228521.R.string.audio_context_menu_ringtone);
        if (notificationSoundEnabled)
        	menu.add(2, info.position, 0, com.mivorio.dev137436.app228521.R.string.audio_context_menu_notification_sound);
        if (alarmSoundEnabled)
        	menu.add(3, info.position, 0, com.mivorio.dev137436.app228521.R.string.audio_context_menu_alarm_sound);
        if (shareEnabled)
        	menu.add(4, info.position, 0, com.mivorio.dev137436.app228521.R.string.audio_context_menu_share);
    }
    
    /**
     * Item ids are list rows, turned back into track indices with listOffset. Groups 1 to 4 and 6
     * match the entries added in onCreateContextMenu, and groups 11 to 19 handle download, cancel,
     * play, pause, stop, version reset and delete for the same index. Unknown groups go to the
     * superclass; every known group reports the event handled.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int trackIndex = item.getItemId();
        if (trackIndex == -1)
            return super.onContextItemSelected(item);

        trackIndex += listOffset;
        
        switch (item.getGroupId())
        {
            case 1:
            {
            	// The flags are checked again, so an entry does nothing once its flag is off.
            	if (ringtoneEnabled)
            		setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
            	
            	break;
            }
            case 2:
            {
            	if (notificationSoundEnabled)
            		setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            	
            	break;
            }
            case 3:
            {
            	if (alarmSoundEnabled)
            		setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
            	
            	break;
            }
            case 4:
            {
            	if (shareEnabled)
            	{
                	Intent shareIntent = null;

            		if (playlist != null)
            		{
                		AudioItem selectedItem = playlist.getItem(trackIndex);
                		if (selectedItem != null)
                		{
                			String shareText = describeTrack(selectedItem);
                			// Falls back to the station title when the track description comes out
                			// empty.
                			if (shareText.length() == 0)
                				shareText = getString(com.mivorio.dev137436.app228521.R.string.listening_to, ActionBarHelper.getTitle(this, navigationIndex));
                			shareIntent = new Intent(Intent.ACTION_SEND);
                			shareIntent.setType("text/plain");
                			shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                		}
                		else
                			Toast.makeText(this, com.mivorio.dev137436.app228521.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            		}
            		else
            			Toast.makeText(this, com.mivorio.dev137436.app228521.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                	
                	if (shareIntent != null)
                		startActivity(shareIntent);

            	}
            	
            	break;
            }
            case 6:
            {
        		if (playlist != null)
        		{

        			AudioItem selectedItem = playlist.getItem(trackIndex);
        			if (selectedItem != null)
        			{
        				// The item is stored before dialog 3 opens, because preparing that dialog
        				// starts loading its info.
        				infoItem = selectedItem;
        				
        				showDialog(3);
        			}
        		}
        		
        		break;
            }
            case 11:
            {
            	if (playlist == null)
            		break;
            	
            	AudioItem audioItem = playlist.getItem(trackIndex);
            	// Only downloadable, non-live items are fetched; the intent fallback sets AUTOPLAY
            	// true here, while group 12 sets it false.
            	if (audioItem == null || !audioItem.isDownloadable() || audioItem.getTrackType().isLiveStream())
            		break;
            	
	  			if (audioCacheService != null)
	  				audioCacheService.startDownload(audioItem.getUri(), false, true);
	  			else
	  			{
	  				Intent intent;
	  				
	  				intent = new Intent("com.mivorio.dev137436.app228521.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
	  				intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI", audioItem.getUri());
	  				intent.putExtra("com.mivorio.dev137436.app228521.extra.AUTOPLAY", true);
	  				startService(intent);
	  			}
		  		
            	break;
            }
            case 12:
            {
            	if (playlist == null)
            		break;
            	
            	AudioItem audioItem = playlist.getItem(trackIndex);
            	if (audioItem == null || !audioItem.isDownloadable() || audioItem.getTrackType().isLiveStream())
            		break;
            	
	  			if (audioCacheService != null)
	  				audioCacheService.startDownload(audioItem.getUri(), false, false);
	  			else
	  			{
	  				Intent intent;
	  				
	  				intent = new Intent("com.mivorio.dev137436.app228521.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
	  				intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI", audioItem.getUri());
	  				intent.putExtra("com.mivorio.dev137436.app228521.extra.AUTOPLAY", false);
	  				startService(intent);
	  			}
		  		
		  		break;
            }
            case 13:
            {
            	// Cancelling needs the bound cache service; there is no intent fallback.
            	if (playlist == null || audioCacheService == null)
            		break;
            	
            	AudioItem audioItem = playlist.getItem(trackIndex);
            	if (audioItem == null)
            		break;
            	
	  			audioCacheService.cancelDownload(audioItem.getUri());
		  		
            	break;
            }
            case 14:
            {
            	playTrack(trackIndex);

            	break;
            }
            case 15:
            {
            	playTrack(trackIndex);

            	break;
            }
            case 16:
            {
        		if (audioService == null || playlist == null)
        			break;
        		
            	// Pause and stop act only when the row is the current track of the playlist the
            	// service plays.
            	boolean isCurrent = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
            	if (isCurrent)
            	{
            		audioService.syncPlaylist();
                	audioService.setResumeEnabled(false);

                	Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                	startService(intent);
            	}
 
            	break;
            }
            case 17:
            {
        		if (audioService == null || playlist == null)
        			break;
        		
            	boolean isCurrent = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
            	if (isCurrent)
            	{
            		audioService.syncPlaylist();
                	audioService.setResumeEnabled(false);

                	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                	startService(intent);
            	}
 
            	break;
            }
            case 18:
            {
            	if (audioService == null || playlist == null)
            		break;
            	// Sets the cache version of the track key to 0 and redraws the list; for the
            	// current track the service is first stopped and released, and the list is redrawn
            	// even without a cache service.
            	boolean isCurrent = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
            	boolean forceRebuild = false;
            	if (isCurrent)
            	{
            		audioService.syncPlaylist();
                	audioService.setResumeEnabled(false);
            		audioService.stopAndRelease();
            		if (audioCacheService != null)
            			audioCacheService.setVersion(playlist.getTrackKey(trackIndex), 0);
            		forceRebuild = true;
            	}
            	else if (audioCacheService != null)
            	{
	  				audioCacheService.setVersion(playlist.getTrackKey(trackIndex), 0);
	  				forceRebuild = true;
            	}
            	
            	if (forceRebuild)
            	{
	  				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	  				if (adapter != null)
	  					adapter.notifyDataSetChanged();
            	}

            	break;
            }
            case 19:
            {
            	if (playlist == null)
            		break;
            	
            	AudioItem audioItem = playlist.getItem(trackIndex);
            	if (audioItem == null)
            		break;
            	
	  			// Deletes through the bound cache service, or with a DELETE intent when it is not
	  			// bound.
	  			if (audioCacheService != null)
	  				audioCacheService.deleteItem(audioItem.getUri());
	  			else
	  			{
	  				Intent intent = new Intent("com.mivorio.dev137436.app228521.AudioCache.action.DELETE", null, this, AudioCacheService.class);
	  				intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI", audioItem.getUri());
	  				startService(intent);
	  			}
		  		
		  		break;
            }

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }
    
    /**
     * Builds listening-to text: the title, then album, artist and year in brackets, comma
     * separated, in that order, e.g. title X, album Y and year Z with no artist give X (Y, Z); the
     * URI is appended when the item shows it. With no title the URI alone is used, and a null item
     * gives empty text.
     */
    private String describeTrack(AudioItem audioItem)
    {
    	if (audioItem == null)
    		return getString(com.mivorio.dev137436.app228521.R.string.listening_to, "");
    	String description = audioItem.getTitle();
    	
    	if (description == null || description.length() <= 0)
    	{
    		description = audioItem.getUri();
    		
    		if (description == null || description.length() <= 0)
    			description = "";
    		else
    			description = audioItem.getUri();
    	}
    	else
    	{
	    	String artist = audioItem.getArtist();
	    	String album = audioItem.getAlbum();
	    	String year = audioItem.getYear();
	    	
	    	boolean hasArtist = artist != null && artist.length() > 0;
	    	boolean hasAlbum = album != null && album.length() > 0;
	    	boolean hasYear = year != null && year.length() > 0;
	    	if (hasArtist || hasAlbum || hasYear)
	    	{
	        	description += " (";
	        	if (hasAlbum)
	        	{
	        		description += album;
	    			if (hasArtist)
	    				description += ", " + artist;
	    			if (hasYear)
	    				description += ", " + year;
	        	}
	        	else if (hasArtist)
	        	{
					description += artist;
					if (hasYear)
						description += ", " + year;
	        	}
	        	else if (hasYear)
					description += year;
	        	description += ")";
	    	}
	    	
	    	if (audioItem.showsUri())
	    	{
	    		if (description.length() > 0)
	    			description += " ";
	    		description += audioItem.getUri();
	    	}
    	}
    	
    	return getString(com.mivorio.dev137436.app228521.R.string.listening_to, description);
    }
    
    /**
     * Dialog 2 fills the info view from the trackInfo fields, hiding the heading, line and text of
     * each empty field. Dialog 3 starts the metadata load for infoItem: a stream task for live
     * streams, an asset task for assets, a URI task otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
    	if (id == 2)
    	{
    		if (!showingTrackInfo || trackInfoView == null)
    			return;
    		
	        TextView titleText = (TextView)trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.title_text);
	        if (titleText != null)
	        {
	        	if (trackInfoTitle != null && trackInfoTitle.length() > 0)
	        		titleText.setText(trackInfoTitle);
	        	else
	        		titleText.setText(getString(com.mivorio.dev137436.app228521.R.string.track_has_no_title));
	        }

	        View artistHeading = trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.artist_heading);
	        View artistLine = trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.artist_line);
	        TextView artistText = (TextView)trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.artist_text);
	        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
	        {
	        	if (artistHeading != null)
	        		artistHeading.setVisibility(View.VISIBLE);
	        	if (artistLine != null)
	        		artistLine.setVisibility(View.VISIBLE);
	        	if (artistText != null)
	        	{
		        	artistText.setText(trackInfoArtist);
		        	artistText.setVisibility(View.VISIBLE);
	        	}
	        }
	        else
	        {
	        	if (artistHeading != null)
	        		artistHeading.setVisibility(View.GONE);
	        	if (artistLine != null)
	        		artistLine.setVisibility(View.GONE);
	        	if (artistText != null)
		        	artistText.setVisibility(View.GONE);
	        }

	        View albumHeading = trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.album_heading);
	        View albumLine = trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.album_line);
	        TextView albumText = (TextView)trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.album_text);
	        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
	        {
	        	if (albumHeading != null)
	        		albumHeading.setVisibility(View.VISIBLE);
	        	if (albumLine != null)
	        		albumLine.setVisibility(View.VISIBLE);
	        	if (albumText != null)
	        	{
		        	albumText.setText(trackInfoAlbum);
		        	albumText.setVisibility(View.VISIBLE);
	        	}
	        }
	        else
	        {
	        	if (albumHeading != null)
	        		albumHeading.setVisibility(View.GONE);
	        	if (albumLine != null)
	        		albumLine.setVisibility(View.GONE);
	        	if (albumText != null)
	        		albumText.setVisibility(View.GONE);
	        }

	        View yearHeading = trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.year_heading);
	        View yearLine = trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.year_line);
	        TextView yearText = (TextView)trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.year_text);
	        if (trackInfoYear != null && trackInfoYear.length() > 0)
	        {
	        	if (yearHeading != null)
	        		yearHeading.setVisibility(View.VISIBLE);
	        	if (yearLine != null)
	        		yearLine.setVisibility(View.VISIBLE);
	       		if (yearText != null)
	       		{
	       			yearText.setText(trackInfoYear);
	       			yearText.setVisibility(View.VISIBLE);
	       		}
	        }
	        else
	        {
	        	if (yearHeading != null)
	        		yearHeading.setVisibility(View.GONE);
	        	if (yearLine != null)
	        		yearLine.setVisibility(View.GONE);
	        	if (yearText != null)
	        		yearText.setVisibility(View.GONE);
	        }

	        View shoutcastHeading = trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.shoutcast_heading);
	        View shoutcastLine = trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.shoutcast_line);
	        TextView shoutcastText = (TextView)trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.shoutcast_text);
	        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
	        {
	        	if (shoutcastHeading != null)
	        		shoutcastHeading.setVisibility(View.VISIBLE);
	        	if (shoutcastLine != null)
	        		shoutcastLine.setVisibility(View.VISIBLE);
	        	if (shoutcastText != null)
	        	{
		        	shoutcastText.setText(trackInfoShoutcast);
		        	shoutcastText.setVisibility(View.VISIBLE);
	        	}
	        }
	        else
	        {
	        	if (shoutcastHeading != null)
	        		shoutcastHeading.setVisibility(View.GONE);
	        	if (shoutcastLine != null)
	        		shoutcastLine.setVisibility(View.GONE);
	        	if (shoutcastText != null)
	        		shoutcastText.setVisibility(View.GONE);
	        }

	        View descriptionHeading = trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.description_heading);
	        View descriptionLine = trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.description_line);
	        TextView descriptionText = (TextView)trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.description_text);
	        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
	        {
	        	if (descriptionHeading != null)
	        		descriptionHeading.setVisibility(View.VISIBLE);
	        	if (descriptionLine != null)
	        		descriptionLine.setVisibility(View.VISIBLE);
	        	if (descriptionText != null)
	        	{
		        	descriptionText.setText(trackInfoDescription);
		        	descriptionText.setVisibility(View.VISIBLE);
		        	
		        	// The scroll restore is posted so it runs after this preparation, once the new
		        	// description text is applied.
		        	final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(com.mivorio.dev137436.app228521.R.id.scrollview);
		        	if (scrollView != null)
			        	scrollView.post(new ScrollRestorer(this, scrollView));
	        	}
	        }
	        else
	        {
	        	if (descriptionHeading != null)
	        		descriptionHeading.setVisibility(View.GONE);
	        	if (descriptionLine != null)
	        		descriptionLine.setVisibility(View.GONE);
	        	if (descriptionText != null)
	        		descriptionText.setVisibility(View.GONE);
	        }
    	}
    	else if (id == 3)
    	{
    		AudioItem audioItem = infoItem;
    		if (audioItem != null)
    		{
    			if (audioItem.getTrackType().isLiveStream())
    			{
    				StreamMetadataCallback callback = new StreamMetadataCallback(this, audioItem);
    						
					    StreamInfoTask task = new StreamInfoTask(callback);
					    loadingTask = task;
				    	task.execute(audioItem.getUri());
    			}
    			else
    			{
					    AudioMetadataCallback callback = new AudioMetadataCallback(this, audioItem);
    			
    				if (audioItem.isAsset())
		    		{
    					MetadataTask task = new MetadataTask(callback);
					    loadingTask = task;
					    try
					    {
		    				String fullName = audioItem.getUri();
		    				String folder = playlist != null ? playlist.getFolder() : null;
		    				// Asset paths get the playlist folder in front, e.g. folder a and URI
		    				// b.mp3 open a/b.mp3.
		    				if (folder != null && !"".equals(folder))
		    					fullName = folder + "/" + fullName;
						    task.execute(getAssets().openFd(fullName));
					    }
					    catch(IOException x)
					    {
					    	// An asset that cannot be opened clears the load state and posts
					    	// ItemTrackInfoRunnable for the item instead.
					    	x.printStackTrace();
					    	loadingTask = null;
					    	infoItem = null;
					    	if (handler != null)
					    		handler.post(new ItemTrackInfoRunnable(this, audioItem));
					    }
		    		}
    				else
    				{
    					MetadataLoadTask task = new MetadataLoadTask(callback);
					    loadingTask = task;
    					task.execute(audioItem.getUri());
    				}
    			}
    		}
    		else
    		{
    			// With no item, MissingTrackInfoRunnable is posted instead of a load.
    			if (handler != null)
    				handler.post(new MissingTrackInfoRunnable(this));
    		}

    	}
    }
    
    /**
     * Dialog ids are 0 for about, 2 for track info built around a newly inflated trackInfoView,
     * and 3 for the indeterminate progress shown while loading; others go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        
        switch(id)
        {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;
            case 2:
            {
            	trackInfoView = LayoutInflater.from(this).inflate(com.mivorio.dev137436.app228521.R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(com.mivorio.dev137436.app228521.R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                    
                    .setOnCancelListener(new TrackInfoCancelListener(this))
                    .create();
                break;
            }
            case 3:
            {
            	ProgressDialog d = new ProgressDialog(this);
            	dialog = d;
            	d.setMessage(getString(com.mivorio.dev137436.app228521.R.string.getting_track_info));
            	d.setIndeterminate(true);
            	d.setOnCancelListener(new TrackInfoLoadingCancelListener(this));
            	break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }
    
	/**
	 * A prepared service supplies the now-playing text unless it is empty or the no-track text,
	 * plus the current URI when the item shows it. An unprepared service leaves the local current
	 * track to be described; any empty result falls back to the station title.
	 */
	private Intent createShareIntent(){
		String statusText = "";
		if (audioService != null && audioService.isPrepared())
    	{
    		String simpleTrackTitle = audioService.getNowPlayingText();
    		if (simpleTrackTitle != null && simpleTrackTitle.length() > 0 && !simpleTrackTitle.equals(getString(R.string.no_track)))
    			statusText = getString(com.mivorio.dev137436.app228521.R.string.listening_to, simpleTrackTitle);
    		
    		AudioItem item = audioService.getCurrentItem();
    		if (item != null && item.showsUri())
    		{
        		if (statusText.length() > 0)
        			statusText += " ";
        		statusText += item.getUri();
    		}
    	}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
			statusText = describeTrack(playlist.getCurrentItem());
		if (statusText.length() == 0)
			statusText = getString(com.mivorio.dev137436.app228521.R.string.listening_to, ActionBarHelper.getTitle(this, navigationIndex));
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
		return shareIntent;
	}

	@Override
	protected void onUserLeaveHint() {
	}
  
}
