/*
 * Per-row cache of the title, subtitle and thumbnail views, stored as the row view's tag by
 * DashboardAdapter.
 */
package com.mivorio.dev137436.app228521;

import android.widget.ImageView;
import android.widget.TextView;

final class RowViewHolder {
	int position = 0;
	TextView title = null;
	ImageView thumbnail = null;
	TextView subtitle = null;
}
