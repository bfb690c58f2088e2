package com.mivorio.dev137436.app228521;

import android.app.Activity;

/**
 * An optional action: perform runs it when available, release frees what it holds.
 */
public abstract class BaseAction {

    protected abstract boolean isAvailable();

    /**
     * The result reports whether the action actually ran.
     */
    protected abstract boolean perform(Activity activity);

    protected abstract void release();
}
