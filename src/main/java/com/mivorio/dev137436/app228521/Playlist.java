package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A station's list of tracks with its current track, order and repeat mode. It is passed between
 * the activities, the playlist managers and the audio service as a Parcelable.
 */
public final class Playlist implements Parcelable {
	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		@Override
		public Playlist createFromParcel(Parcel parcel) {
			Playlist playlist = new Playlist(
					new PlaylistContainer(parcel.readString(), parcel.readString()));
			playlist.name = parcel.readString();
			playlist.description = parcel.readString();
			playlist.image = parcel.readString();
			playlist.options = parcel.readInt();
			playlist.artist = parcel.readString();
			playlist.album = parcel.readString();
			playlist.url = parcel.readString();
			playlist.folder = parcel.readString();
			playlist.order = PlaylistOrder.valueOf(parcel.readString());
			playlist.repeatMode = RepeatMode.valueOf(parcel.readString());
			playlist.currentIndex = parcel.readInt();
			playlist.position = parcel.readInt();
			playlist.playerState = PlaybackState.valueOf(parcel.readString());
			playlist.timestamp = parcel.readLong();
			parcel.readTypedList(playlist.items, AudioItem.CREATOR);
			return playlist;
		}

		@Override
		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	};

	final PlaylistContainer owner;
	String name;
	String artist;
	String album;
	String url;
	List items;
	String description;
	String image;
	int options;
	String folder;
	PlaylistOrder order;
	RepeatMode repeatMode;
	int currentIndex;
	int position;
	PlaybackState playerState;
	/** When the list was built, in epoch milliseconds; a reload keeps it, so it dates the list. */
	long timestamp;
	/** The play order while the order is SHUFFLE, made on first use. */
	private int[] shuffled;

	/**
	 * Every text field starts empty rather than null, and the item list starts empty.
	 */
	Playlist(PlaylistContainer container) {
		super();
		owner = container;
		name = "";
		artist = "";
		album = "";
		url = "";
		items = new ArrayList();
		description = "";
		image = "";
		folder = "";
		order = PlaylistOrder.SEQUENTIAL;
		repeatMode = RepeatMode.OFF;
		currentIndex = -1;
		playerState = PlaybackState.Stopped;
	}

	/**
	 * True if the track arrays hold an entry that has to be expanded in the background, that is a
	 * remote playlist.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);
		for (int i = 0; i < files.length && i < types.length; i++) {
			if (SourceType.PLAYLIST_TOKEN.equalsIgnoreCase(types[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Debug hook called before a merge; does nothing.
	 */
	public static void logState() {
	}

	public String getId() {
		return owner.id;
	}

	public String getActivityClassName() {
		return owner.activityClassName;
	}

	public String getTitle() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public int getOptions() {
		return options;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Folder of the asset tracks inside the assets; empty means the assets root.
	 */
	public String getFolder() {
		return folder;
	}

	public int getPosition() {
		return position;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public PlaylistOrder getOrder() {
		return order;
	}

	/**
	 * Setting SHUFFLE makes a new random play order for next and previous.
	 */
	public void setOrder(PlaylistOrder order) {
		this.order = order;
		shuffled = null;
	}

	public PlaybackState getPlayerState() {
		return playerState;
	}

	public void setPlaybackState(PlaybackState state) {
		playerState = state;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * @return the item at index, or null for an invalid index
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? (AudioItem) items.get(index) : null;
	}

	/**
	 * @return the current item, or null when no track is current
	 */
	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * @return the index of the current track, or -1 when there is none
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Makes the track at index current; an invalid index leaves no track current (-1).
	 */
	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (getItem(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (getItem(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The key of track index in the audio cache, its uri; null for an invalid index.
	 */
	public String getTrackKey(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	/**
	 * Moves to the next track of the play order (the list order, or the random one for SHUFFLE).
	 * With no current track it moves to the first one. MANUAL always moves and wraps from the last
	 * track to the first. COMPLETED stays on the track with ONE_TRACK, wraps with ALL_TRACKS, and
	 * after the last track with OFF leaves no track current (-1), which means playback stops.
	 */
	public void next(AdvanceReason reason) {
		int n = items.size();
		if (n == 0) {
			currentIndex = -1;
			return;
		}
		boolean manual = reason == AdvanceReason.MANUAL;
		if (!manual && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return;
		}
		int step = isValidIndex(currentIndex) ? stepOf(currentIndex) + 1 : 0;
		if (step >= n) {
			if (!manual && repeatMode != RepeatMode.ALL_TRACKS) {
				currentIndex = -1;
				return;
			}
			step = 0;
		}
		currentIndex = trackAt(step);
	}

	/**
	 * Moves to the previous track of the play order, wrapping from the first track to the last;
	 * with no current track it moves to the last one.
	 */
	public void previous() {
		int n = items.size();
		if (n == 0) {
			return;
		}
		int step = isValidIndex(currentIndex) ? stepOf(currentIndex) - 1 : n - 1;
		currentIndex = trackAt(step < 0 ? n - 1 : step);
	}

	/** The track at a step of the play order. */
	private int trackAt(int step) {
		return order == PlaylistOrder.SHUFFLE ? shuffleOrder()[step] : step;
	}

	/** The step of the play order that plays track index. */
	private int stepOf(int index) {
		if (order != PlaylistOrder.SHUFFLE) {
			return index;
		}
		int[] steps = shuffleOrder();
		int step = 0;
		while (steps[step] != index) {
			step++;
		}
		return step;
	}

	private int[] shuffleOrder() {
		if (shuffled == null || shuffled.length != items.size()) {
			List<Integer> indexes = new ArrayList<Integer>();
			for (int i = 0; i < items.size(); i++) {
				indexes.add(i);
			}
			Collections.shuffle(indexes);
			shuffled = new int[indexes.size()];
			for (int i = 0; i < shuffled.length; i++) {
				shuffled[i] = indexes.get(i);
			}
		}
		return shuffled;
	}

	/**
	 * The same playlist of the same activity: same id and activity class name. Null-safe.
	 */
	public boolean isSameAs(Playlist other) {
		return other != null && owner.id.equals(other.owner.id)
				&& owner.activityClassName.equals(other.owner.activityClassName);
	}

	/**
	 * Full comparison: the same playlist, the same tracks in the same order, and the same current
	 * track.
	 */
	public boolean matches(Object object) {
		if (!(object instanceof Playlist)) {
			return false;
		}
		Playlist other = (Playlist) object;
		if (!isSameAs(other) || other.size() != size() || other.currentIndex != currentIndex) {
			return false;
		}
		for (int i = 0; i < size(); i++) {
			if (!getItem(i).isSameAs(other.getItem(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether the activity may adopt other, the service's list, in place of this one.
	 */
	public boolean canBeReplacedBy(Playlist other) {
		return isSameAs(other);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(owner.id);
		parcel.writeString(owner.activityClassName);
		parcel.writeString(name);
		parcel.writeString(description);
		parcel.writeString(image);
		parcel.writeInt(options);
		parcel.writeString(artist);
		parcel.writeString(album);
		parcel.writeString(url);
		parcel.writeString(folder);
		parcel.writeString(order.name());
		parcel.writeString(repeatMode.name());
		parcel.writeInt(currentIndex);
		parcel.writeInt(position);
		parcel.writeString(playerState.name());
		parcel.writeLong(timestamp);
		parcel.writeTypedList((List<AudioItem>) items);
	}
}
