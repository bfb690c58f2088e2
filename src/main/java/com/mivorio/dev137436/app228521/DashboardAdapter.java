/*
 * List adapter for the dashboard. Rows come from the activity_titles and activity_subtitles
 * arrays, indexed by position. Thumbnails come from an IconCache: getView shows a cached drawable
 * at once or queues an IconRequest for the cache's worker thread, with a SoftImageTagSetter as the
 * callback. release() and refreshResources() let the owner free or reload the icons across
 * lifecycle changes.
 */
package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DashboardAdapter extends BaseAdapter {
	private TypedArray typedArray;
    private final Context context;
    private String[] titles;
	private int accentColor;
	private String [] subtitles;

	private IconCache loader = null;
    private Bitmap placeholder = null;
    protected int thumbnailId;
    protected int titleId;
    protected int subtitleId;
    protected int rowLayoutRes;
    protected final LayoutInflater inflater;

    public DashboardAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rowLayoutRes = R.layout.mivorio_dashboard_list_row_text_only;
    	thumbnailId = R.id.dashboard_thumbnail;
    	titleId = R.id.dashboard_title;
    	subtitleId = R.id.dashboard_subtitle;
        // Without Resources, the arrays and the icon loader stay null and only the accent color
        // falls back to the opaque ARGB value.
        Resources res = context.getResources(); if (res != null) {
    	    titles = res.getStringArray(R.array.activity_titles);
    	    subtitles = res.getStringArray(R.array.activity_subtitles);
    	    LruDrawableCache drawableCache = new LruDrawableCache(context);
    	    loader = new IconCache(drawableCache, context);
			try {
				accentColor = res.getColor(R.color.secondary_color);
			} catch (Resources.NotFoundException e) {
				accentColor = 0xff0084c1;
			}
    	}
        else {
        	accentColor = 0xff0084c1;
        }
    }

    public final void release() {
    	if (typedArray != null) {
    		typedArray.recycle();
    	}
        if (loader != null) {
        	loader.recycleIcons();
        }
    }

    public final void refreshResources(Context context) {
        if (context != null) {
        	if (loader != null) {
        		Resources res = context.getResources(); if (res != null) {
                    loader.reloadIcons(res);
                }
        	}
        }
    }

    /**
     * The row count comes from titles, so activity_subtitles must have at least as many entries,
     * or getView throws on subtitles[position].
     */
    public int getCount() {
        return titles.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Ids equal positions, and the row set comes from fixed arrays, so ids stay stable.
     */
    @Override
	public boolean hasStableIds() {
		return true;
	}

	public View getView(final int position, View convertView, ViewGroup parent ) {
	    // A new row's child views are found once and stored in a RowViewHolder tag, so recycled
	    // rows skip findViewById.
	    if (convertView == null) {
	    	convertView = inflater.inflate(rowLayoutRes, parent, false);
	    	if (convertView != null) {
	    		RowViewHolder holder = new RowViewHolder();
	    	    holder.title = (TextView) convertView.findViewById(titleId);
	    	    holder.subtitle = (TextView) convertView.findViewById(subtitleId);
                holder.thumbnail = (ImageView)convertView.findViewById(thumbnailId);
	    	    convertView.setTag(holder);
	    	}
	    }

	    if (convertView != null) {
	    	Object tag = convertView.getTag(); if (tag != null) {
		    	RowViewHolder viewHolder = (RowViewHolder) tag; if (viewHolder != null) {
		    		if (viewHolder.thumbnail != null) {
                        Drawable cachedImage;
                        SoftImageTagSetter callback = new SoftImageTagSetter(viewHolder.thumbnail, position);
		    			// The thumbnail tag holds the row position while an icon is pending and is
		    			// cleared once a cached drawable is shown.
		    			viewHolder.thumbnail.setTag(position);
                        // Use the cached icon if there is one, otherwise queue it for the background loader
                        lookup: {
                            // A position can be present in the cache and still yield a null
                            // drawable, so that case falls through to queue a load instead of
                            // breaking out.
                            if (loader.cache.contains(position)) {
                                cachedImage = loader.cache.get(position);
                                if (cachedImage != null) {
                                    break lookup;
                                }
                            }
                            IconRequest request = new IconRequest(loader);
                            request.position = position;
                            request.callback = callback;
                            loader.queue.add(request);
                            // A Thread cannot be started twice: a NEW worker is started, a
                            // TERMINATED one is replaced by a new thread running the same
                            // loaderTask, and a live worker is left to take the request from the
                            // queue.
                            if (loader.worker.getState() == Thread.State.NEW) {
                                loader.worker.start();
                            } else if (loader.worker.getState() == Thread.State.TERMINATED) {
                                loader.worker = new Thread(loader.loaderTask);
                                loader.worker.start();
                            }
                            cachedImage = null;
                        }
                        if (cachedImage != null) {
                            viewHolder.thumbnail.setImageDrawable(cachedImage);
                            viewHolder.thumbnail.setTag(null);
                        } else {
                            // Clearing the image stops a recycled row from showing the previous
                            // row's icon until the load finishes.
                            viewHolder.thumbnail.setImageBitmap(null);
                        }
                    }
	    			if (viewHolder.subtitle != null) {
		    			String subtext = subtitles[position];
		    			viewHolder.subtitle.setText(subtext);
		    			// Visibility is set both ways because a recycled row may have been hidden
		    			// for an earlier position with an empty subtitle.
		    			if (subtext.equals("")) {
                            viewHolder.subtitle.setVisibility(View.GONE);
                        }
                        else {
                            viewHolder.subtitle.setVisibility(View.VISIBLE);
                        }
		    		}
		    		if (viewHolder.title != null) {
	    	    		viewHolder.title.setText(titles[position]);
		    		}
		    	}
	    	}
	    }
	    return convertView;
	}
}
