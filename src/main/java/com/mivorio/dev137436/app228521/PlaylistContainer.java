package com.mivorio.dev137436.app228521;

/**
 * Identity of a playlist: its id and the class name of the activity that owns it.
 */
final class PlaylistContainer {
	/**
	 * Either may be "": PlaylistBuilder(Context) passes "" for both.
	 */
	final String id;
	final String activityClassName;

	PlaylistContainer(String id, String activityClassName) {
		this.id = id;
		this.activityClassName = activityClassName;
	}
}
