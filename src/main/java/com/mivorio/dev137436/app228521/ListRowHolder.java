/*
 * Holds the title, subtitle and icon views of one list row.
 */
package com.mivorio.dev137436.app228521;

import android.widget.ImageView;
import android.widget.TextView;

final class ListRowHolder {
	TextView titleView;
	ImageView iconView;
	TextView subtitleView;
}
