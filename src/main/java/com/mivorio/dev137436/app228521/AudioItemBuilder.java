package com.mivorio.dev137436.app228521;

public final class AudioItemBuilder {
	String mimeType;
	int duration;
	SourceType sourceType;
	String title;
	String artist;
	String album;
	String uri;
	String artworkUri;
	String description;
	String year;


	/**
	 * Text fields default to empty strings, the source type to URI and the duration to 0.
	 */
	public AudioItemBuilder() {
		title = "";
		artist = "";
		album = "";
		sourceType = SourceType.URI;
		uri = "";
		artworkUri = "";
		mimeType = "";
		duration = 0;
		description = "";
		year = "";
	}

	/**
	 * Copies every field, so an existing item can be changed and rebuilt; a null item leaves the
	 * defaults.
	 */
	public AudioItemBuilder(AudioItem item) {
		this();
		if (item == null) {
			return;
		}
		title = item.title;
		artist = item.artist;
		album = item.album;
		sourceType = item.sourceType;
		uri = item.uri;
		artworkUri = item.artworkUri;
		mimeType = item.mimeType;
		duration = item.duration;
		description = item.description;
		year = item.year;
	}

	public final AudioItem build() {
		return new AudioItem(this);
	}
}
