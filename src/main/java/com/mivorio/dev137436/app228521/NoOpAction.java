/*
 * BaseAction that is never available; perform reports false and release has nothing to free.
 */
package com.mivorio.dev137436.app228521;

import android.app.Activity;

public final class NoOpAction extends BaseAction {

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean perform(Activity activity) {
        return false;
    }

    @Override
    protected void release() {}
}
