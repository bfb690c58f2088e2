package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List rows for a station's playlist: one row per track, the row position being the playlist
 * index. The current track is marked with a play icon, or a pause icon while paused.
 */
public class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayoutRes;
    private Playlist playlist;

    /**
     * @param playlist may be null, which shows no rows
     * @param rowLayoutRes row layout with R.id.row_title, R.id.row_subtitle and R.id.row_icon
     */
    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutRes) {
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    /**
     * Shows another playlist, redrawing the list.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Like any BaseAdapter change, this must run on the main thread.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist gives zero rows, so getView is never asked for a row.
        return playlist == null ? 0 : playlist.size();
    }

    /**
     * The AudioItem at that playlist index, or null.
     */
    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a track when setPlaylist changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ListRowHolder holder;
        // A recycled row keeps its holder in the tag. All rows come from rowLayoutRes, so the cast
        // holds.
        if (row == null) {
            // attachToRoot is false because the ListView adds the row itself; parent only supplies
            // layout params.
            row = inflater.inflate(rowLayoutRes, parent, false);
            holder = new ListRowHolder();
            holder.titleView = (TextView) row.findViewById(R.id.row_title);
            holder.subtitleView = (TextView) row.findViewById(R.id.row_subtitle);
            holder.iconView = (ImageView) row.findViewById(R.id.row_icon);
            row.setTag(holder);
        } else {
            holder = (ListRowHolder) row.getTag();
        }
        AudioItem item = (AudioItem) getItem(position);
        if (item != null) {
            // An untitled track shows its URI.
            String title = item.getTitle();
            holder.titleView.setText(title != null && title.length() > 0 ? title : item.getUri());
            holder.subtitleView.setText(item.getDescription());
            // Only the current row shows an icon. The others use INVISIBLE, not GONE, so the text
            // keeps its place.
            if (playlist.isCurrentIndex(position)) {
                holder.iconView.setImageResource(playlist.getPlayerState() == PlaybackState.Paused
                        ? R.drawable.ic_pause : R.drawable.ic_play);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }
}
