/*
 * SlidingBanner that does nothing. It is always unavailable, both show methods return false, no
 * view is inflated and setupView reports failure.
 */
package com.mivorio.dev137436.app228521;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class TertiaryAdNetwork extends SlidingBanner {

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    public boolean show(Activity parent) {
        return false;
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        // No view is produced, so there is nothing for setupView to configure.
        return null;
    }

    @Override
    protected boolean setupView(View view) {
        return false;
    }

    @Override
    public boolean showAnimated(Activity activity, ViewGroup parent, SlideDirection direction) {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        // 0 is not a valid Android resource id, so neither a layout nor a stub can be found.
        return 0;
    }

    @Override
    protected int getStubId() {
        return 0;
    }
}
