package com.mivorio.dev137436.app228521;

import java.util.ArrayList;
import java.util.List;

final class Playlist {
	final PlaylistContainer owner;
	String name;
	String artist;
	String album;
	String url;
	List items;

	/**
	 * Every text field starts empty rather than null, and the item list starts empty.
	 */
	private Playlist(PlaylistContainer container) {
		super();
		owner = container;
		name = "";
		artist = "";
		album = "";
		url = "";
		items = (List) new ArrayList();
	}

	Playlist(PlaylistContainer container, byte b) {
		this(container);
	}
}
