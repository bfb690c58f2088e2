package com.mivorio.dev137436.app228521;

/**
 * Progress of a playlist serializer or builder; CANCELLED may be set from another thread.
 */
enum TaskState {
	/**
	 * The three values after RUNNING each mark a run that has ended.
	 */
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
