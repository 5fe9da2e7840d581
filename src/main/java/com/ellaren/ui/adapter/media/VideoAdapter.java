/*
 * Shows a list of Video items, each in a holder inflated from the single big-video layout whatever
 * the view type. The constructor points items and filteredItems at the same list, and getItem from
 * the base adapter turns positions back into objects. Each holder gets an inline callback that
 * looks up its position's Video and forwards clicks and qualifying long clicks to the listener
 * passed in.
 */
package com.ellaren.ui.adapter.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaren.GlideRequests;
import com.ellaren.control.callback.VideoItemListener;
import com.ellaren.grupoft.R;
import com.ellaren.model.Video;
import com.ellaren.recycler.holder.VideoViewHolder;
import com.ellaren.ui.adapter.ItemListAdapter;

import java.util.ArrayList;

/**
 * VideoAdapter
 * Shows videos in the big video layout
 */
public class VideoAdapter extends ItemListAdapter<VideoViewHolder> {

	private VideoItemListener.Listener listener;

	private GlideRequests imageLoader;

	private int spanCount;

	/**
	 * Constructor
	 * @param items items to display
	 * @param listener our attached listener
	 */
	public VideoAdapter(ArrayList<Video> items, int spanCount, GlideRequests imageLoader, VideoItemListener.Listener listener) {
		this.listener = listener;
		this.imageLoader = imageLoader;
		this.spanCount = spanCount;
		this.items = items;
		this.filteredItems = items;
	}

	@Override
	public void clearState() {

	}

  @Override
  public boolean matchesFilter(Object item, String filter) {
    // The match is a case-sensitive substring test on the title, and the cast expects every item
    // to be a Video.
    return ((Video) item).getTitle().contains(filter);
  }

	@Override
	public void onBindViewHolder(VideoViewHolder holder, int i) {
		Object item = getItem(i);
		if (item != null) {
			holder.bind((Video) item);
		}
	}

	@Override
	public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    int layout;
    layout = R.layout.adapter_video_big;
		View view = inflater.inflate(layout, parent, false);

		return new VideoViewHolder(view, spanCount, imageLoader, new VideoItemListener() {

			@Override
			public void onItemClick(int position) {
				Object object = getItem(position);
				// A position that no longer resolves to an item, or a missing listener, skips the
				// callback.
				if (object != null && listener != null) {
					listener.onVideoClick((Video) object);
				}
			}

			@Override
			public void onItemLongClick(int position) {
				Object object = getItem(position);
				if (listener != null && object != null) {
					// only videos with status 1 react to a long click
					if (((Video)object).getStatus() == 1) {
						// The flag passed is always true, so a long click only ever checks a video
						// and never unchecks it.
						listener.onVideoChecked((Video)object, true);
					}
				}
			}
		});
	}

}
