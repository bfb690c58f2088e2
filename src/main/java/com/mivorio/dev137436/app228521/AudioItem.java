package com.mivorio.dev137436.app228521;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Items are made by {@link AudioItemBuilder} and never change; the uri is
 * also the key of the track in the audio cache.
 */
public final class AudioItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	/**
	 * Built from a default builder and shared, so callers never get a separate instance.
	 */
	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String uri;
	final String artworkUri;
	final String mimeType;
	final int duration;
	final SourceType sourceType;
	final String description;
	final String year;

	AudioItem(AudioItemBuilder builder) {
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		uri = builder.uri;
		artworkUri = builder.artworkUri;
		mimeType = builder.mimeType;
		duration = builder.duration;
		sourceType = builder.sourceType;
		description = builder.description;
		year = builder.year;
	}

	/**
	 * Must read fields in the order writeToParcel writes them; adding a field means changing both
	 * methods.
	 */
	AudioItem(Parcel parcel) {
		title = parcel.readString();
		artist = parcel.readString();
		album = parcel.readString();
		uri = parcel.readString();
		artworkUri = parcel.readString();
		mimeType = parcel.readString();
		duration = parcel.readInt();
		// sourceType travels as its enum name; an unknown name makes valueOf throw.
		sourceType = SourceType.valueOf(parcel.readString());
		description = parcel.readString();
		year = parcel.readString();
	}

	/**
	 * A shared item with every field at its default.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Null-safe: true when both are null or name the same track.
	 */
	public static boolean isSame(AudioItem a, AudioItem b) {
		// a == b covers both being null; a null paired with a non-null item gives false.
		return a == b || (a != null && a.isSameAs(b));
	}

	/**
	 * Same track: the same uri and source type. Artist and the other metadata are left out, since
	 * the service rebuilds its current item with the artist it reads from the stream.
	 */
	public boolean isSameAs(AudioItem other) {
		// This item's uri must not be null; other's uri may be null.
		return other != null && uri.equals(other.uri) && sourceType == other.sourceType;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getDescription() {
		return description;
	}

	public String getUri() {
		return uri;
	}

	public SourceType getTrackType() {
		return sourceType;
	}

	public boolean isAsset() {
		return sourceType == SourceType.ASSET;
	}

	/**
	 * A remote recorded file, which the audio cache can download; live streams and assets cannot.
	 */
	public boolean isDownloadable() {
		return sourceType == SourceType.URI;
	}

	/**
	 * Whether shared text names the uri: only for remote tracks.
	 */
	public boolean showsUri() {
		return !sourceType.isLocal();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(title);
		parcel.writeString(artist);
		parcel.writeString(album);
		parcel.writeString(uri);
		parcel.writeString(artworkUri);
		parcel.writeString(mimeType);
		parcel.writeInt(duration);
		// Writing needs a non-null sourceType, because name() is called on it.
		parcel.writeString(sourceType.name());
		parcel.writeString(description);
		parcel.writeString(year);
	}
}
