/*
 * Binds notification history records into cards, keeping them in the items and filteredItems
 * fields of ItemListAdapter. A hidden flag makes getItemCount report zero, so the list shows
 * empty, and hideItems and showItems flip that flag and redraw every row. A tap on a card passes
 * the holder's index through getItem and hands the record to the date-filter listener's
 * onCameraSelected.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ellaren.GlideRequests;
import com.ellaren.auth.CameraListView;
import com.ellaren.grupoft.R;
import com.ellaren.model.NotificationHistory;
import com.ellaren.recycler.holder.NotificationViewHolder;

import java.util.List;

/**
 * Notification history list; hideItems shows it as empty while a new load runs.
 */
public class NotificationAdapter extends ItemListAdapter<NotificationViewHolder> {

    /**
     * List width in pixels, from which both thumbnail sizes are derived. For example, a width of
     * 1080 gives 1080 / 2.5 = 432 wide and 1080 / 2 * 9 / 18 = 270 high.
     */
    private final int width;
    private final GlideRequests imageLoader;
    private final CameraListView.DateFilterListener listener;
    private boolean hidden;

    public NotificationAdapter(List<NotificationHistory> notifications, int width, GlideRequests imageLoader,
                               CameraListView.DateFilterListener listener) {
        // Both fields get the same list reference, so a change made through one is seen through
        // the other until one of them is reassigned.
        this.items = notifications;
        this.filteredItems = notifications;
        this.width = width;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    public void hideItems() {
        hidden = true;
        notifyDataSetChanged();
    }

    public void showItems() {
        hidden = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // While hidden, RecyclerView sees no rows and binds nothing, but the lists keep their
        // records. showItems therefore brings the rows back without a reload.
        return hidden ? 0 : super.getItemCount();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Thumbnail size as in the other card lists: width / 2.5 wide, (width / 2) * 9 / 18 high.
        return new NotificationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_notification, parent, false), imageLoader, (int) (width / 2.5), width / 2 * 9 / 18,
                new NotificationViewHolder.NotificationClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // A tap whose index yields no record is ignored, and so is a tap when no
                        // listener was given.
                        Object notification = getItem(index);
                        if (notification != null && listener != null) {
                            listener.onCameraSelected((NotificationHistory) notification);
                        }
                    }
                });
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        holder.bind((NotificationHistory) getItem(position));
    }

    @Override
    public boolean matchesFilter(Object item, String filter) {
        // Every record fails every filter text here, whatever the text.
        return false;
    }

    @Override
    public void clearState() {
    }

}
