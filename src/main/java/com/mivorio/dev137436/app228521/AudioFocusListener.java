package com.mivorio.dev137436.app228521;

/**
 * canDuck is true for a duckable loss and false for a full loss.
 */
public interface AudioFocusListener {
	void onFocusGained();
	void onFocusLost(boolean canDuck);
}
