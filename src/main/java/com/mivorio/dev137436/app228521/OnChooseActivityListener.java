package com.mivorio.dev137436.app228521;

/**
 * Told when an activity is chosen; returning true means it handles the launch itself.
 */
public interface OnChooseActivityListener {

    /**
     * False lets the caller go on and start the activity itself.
     */
    public boolean onChooseActivity();
}
