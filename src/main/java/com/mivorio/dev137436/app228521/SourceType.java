package com.mivorio.dev137436.app228521;

/**
 * Where a track comes from: a remote file (URI), a live stream or an asset in the APK. The types
 * array names them with the tokens uri, stream and asset.
 */
enum SourceType {
	URI, STREAM, ASSET;

	/** Type token of an entry that names a remote playlist, expanded into its tracks. */
	static final String PLAYLIST_TOKEN = "playlist";

	boolean isLiveStream() {
		return this == STREAM;
	}

	boolean isLocal() {
		return this == ASSET;
	}

	/**
	 * Parses a token of the types array in any letter case; an unknown or missing token gives URI,
	 * the builder's default.
	 */
	static SourceType fromToken(String token) {
		// The playlist token matches no name and so yields URI, so playlist entries must be told
		// apart before this call. A null token also gives URI.
		for (SourceType type : values()) {
			if (type.name().equalsIgnoreCase(token)) {
				return type;
			}
		}
		return URI;
	}
}
