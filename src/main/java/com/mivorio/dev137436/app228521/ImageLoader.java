package com.mivorio.dev137436.app228521;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a drawable resource, such as a station's background picture, into an ImageView.
 */
final class ImageLoader {

    static void loadImage(ImageView view, Resources res, int drawableRes) {
        // getDrawable throws Resources.NotFoundException when drawableRes is not a drawable id.
        view.setImageDrawable(res.getDrawable(drawableRes));
    }
}
