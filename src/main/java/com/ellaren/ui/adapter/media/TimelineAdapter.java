package com.ellaren.ui.adapter.media;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaren.GlideRequests;
import com.ellaren.control.callback.TimelapseListener;
import com.ellaren.grupoft.R;
import com.ellaren.model.Video;
import com.ellaren.recycler.holder.BaseViewHolder;
import com.ellaren.recycler.holder.TimelapseViewHolder;
import com.ellaren.recycler.holder.VideoHeaderViewHolder;
import com.ellaren.ui.adapter.ItemListAdapter;
import com.ellaren.util.StickyHeaderDecoration;

import java.util.ArrayList;

/**
 * TimelineAdapter
 * Shows the timeline of videos, timelapses and report headers.
 */
public class TimelineAdapter extends ItemListAdapter<BaseViewHolder> implements StickyHeaderDecoration.StickyHeaderCallbacks {

  /** our attached listener for header elements */
  private VideoHeaderViewHolder.VideoActionListener headerListener;

  /** listener for timelapse items */
  private TimelapseListener.VideoSelectListener timelapseListener;

  /** {@link GlideRequests} passed to the timelapse holders */
  private GlideRequests imageLoader;

  /** activity passed to the header holders */
  private Activity activity;

  /** if we are multi column in grid layout */
  private boolean multiColumn;

  /** position passed to the timelapse holders */
  private int position;

  /** width of container */
  private int width;

  /**
   * Constructor
   * @param items TimelineItems
   * @param imageLoader {@link GlideRequests} object
   * @param listener listener for timelapse items
   * @param headerListener header element listener
   */
  public TimelineAdapter(
      Activity activity,
      ArrayList<Object> items,
      int width,
      GlideRequests imageLoader,
      TimelapseListener.VideoSelectListener listener,
      VideoHeaderViewHolder.VideoActionListener headerListener) {
    super();
    this.activity = activity;
    this.items = items;
    filteredItems = items;
    this.imageLoader = imageLoader;
    this.width = width;
    this.timelapseListener = listener;
    this.headerListener = headerListener;
  }

  @Override
  public void clearState() {

  }

  @Override
  public boolean matchesFilter(Object item, String filter) {
    // Returns false for every item and every filter.
    return false;
  }

  /**
   * Set whether we display timeline in grid layout or not, for scaling and layout purposes
   * @param position position passed to the timelapse holders
   * @param spanCount current column size for grid layout
   */
  public void setColumns(int position, int spanCount) {
    // Only whether spanCount exceeds 1 is kept. multiColumn is read when header holders are
    // created, so a change affects only holders created afterwards.
    this.position = position;
    multiColumn = (spanCount > 1);
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int i) {
    Object item = getItem(i);
    if (item != null) {
      if (holder instanceof VideoHeaderViewHolder) {
        ((VideoHeaderViewHolder) holder).bind(item);
      } else if (holder instanceof TimelapseViewHolder) {
        ((TimelapseViewHolder) holder).bind((Video) item, position);
      }
    }
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 2) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      int layout = R.layout.adapter_list_timelapse;
      View view = inflater.inflate(layout, parent, false);
      // Sizes come from the container width with integer steps: width 1000 gives 400 and
      // (1000/2)*9/18 = 250; width 1001 gives 400 and 500*9/18 = 250.
      return new TimelapseViewHolder(view, (int) (width / 2.5), (width / 2) * 9 / 18, imageLoader, new TimelapseListener() {

        @Override
        public void onPositionChanged(int position) {
          Object object = getItem(position);
          if (object != null) {
            timelapseListener.onVideoSelected((Video) object);
          }
        }
      });

    } else {
      int layout;
      LayoutInflater inflater;
      // View type 1 uses the video header layout, and every other type except 2 uses the reports
      // header. Both share VideoHeaderViewHolder, which is told the type.
      if (viewType == 1) {
        inflater = LayoutInflater.from(parent.getContext());
        layout = R.layout.adapter_video_header;
      } else {
        inflater = LayoutInflater.from(parent.getContext());
        layout = R.layout.layout_header_reports;
      }

      View view = inflater.inflate(layout, parent, false);
      return new VideoHeaderViewHolder(view, viewType, activity, headerListener, multiColumn);
    }
  }

  @Override
  public boolean isHeaderPosition(int position) {
    // Any non-null item that is not a Video is a header. Videos and a null result are not.
    Object object = getItem(position);
    if (object instanceof Video) {
      return false;
    } else {
      return (object != null) ? true : false;
    }
  }

  @Override
  public int getHeaderLayoutId(int position) {
    // Maps view types to the same layouts onCreateViewHolder inflates.
    int type = getItemViewType(position);
    switch (type) {
      case 1:
        return R.layout.adapter_video_header;
      case 2:
        return R.layout.adapter_list_timelapse;
      default:
        return R.layout.layout_header_reports;
    }
  }

  @Override
  public void bindHeader(View header, int position) {
    // Headers whose layout lacks this view are left untouched.
    TextView dailyTitle = (TextView) header.findViewById(R.id.header_text_daily_report);
    if (dailyTitle != null) {
      dailyTitle.setText(R.string.more_daily);
    }
  }

  @Override
  public int getHeaderPosition(int itemPosition) {
    // Walks back to the nearest header, itemPosition itself included: with headers at 0 and 5,
    // item 7 gives 5. Returns -1 when none precedes it.
    int headerPosition = itemPosition;
    do {
      if (isHeaderPosition(headerPosition)) {
        return headerPosition;
      }
      headerPosition--;
    } while (headerPosition >= 0);
    return -1;
  }

  /**
   * Get the item's view type associated with the target position set
   * @param position position of the item
   * @return 1 for a video, 2 for a timelapse or 0 if none
   */
  @Override
  public int getItemViewType(int position) {
    Object object = getItem(position);
    if (object instanceof Video) {
      // Videos not flagged as list items get type 1 and flagged ones get type 2. Every other item
      // gets 0.
      return (!((Video) object).isItemList()) ? 1 : 2;
    }
    return 0;
  }
}
