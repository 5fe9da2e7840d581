package com.ellaren.recycler.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.GlideRequests;
import com.ellaren.model.NotificationHistory;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Notification row whose title and body come from string resources named by keys stored in the
 * entity.
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView titleView;
    private TextView bodyView;
    private TextView timerView;
    private ImageView unreadIcon;
    private ImageView showIcon;
    private int itemWidth;
    private int itemHeight;
    private GlideRequests imageLoader;
    /**
     * Each holder owns its formatter; SimpleDateFormat is not thread-safe, so it is not shared.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm ", Locale.getDefault());


    public interface NotificationClickListener {
        void onItemClick(int index);
    }

    public NotificationViewHolder(View v, GlideRequests imageLoader, int itemWidth, int itemHeight, final
    NotificationClickListener clickListener) {

        super(v);

        context = v.getContext();
        this.titleView = (TextView) v.findViewById(R.id.txt_title);
        this.bodyView = (TextView) v.findViewById(R.id.txt_body);
        this.timerView = (TextView) v.findViewById(R.id.txt_timer);
        this.unreadIcon = (ImageView) v.findViewById(R.id.img_not_read);
        this.showIcon = (ImageView) v.findViewById(R.id.img_show);

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.imageLoader = imageLoader;

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(getAdapterPosition());
            }
        });
        this.showIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(getAdapterPosition());
            }
        });
    }

    private int getStringResourceId(Context context, String name) {

        // getIdentifier returns 0 when no string has that name, and setText(0) then throws into
        // the catch in bind.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public void bind(NotificationHistory entity) {

        // Any failure is logged and leaves the row partly bound instead of crashing the list.
        try {

            titleView.setText(getStringResourceId(context, entity.getTitleKey()));
            timerView.setText(dateFormat.format(entity.getHistoryDate()));
            // Bold and the unread icon are set only, never cleared, so a recycled holder can keep
            // them for a read item.
            if (!entity.isRead()) {

                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                bodyView.setTypeface(Typeface.DEFAULT_BOLD);
                timerView.setTypeface(Typeface.DEFAULT_BOLD);
                unreadIcon.setVisibility(View.VISIBLE);

            }
            showIcon.setVisibility(View.GONE);
            // The body key names a format string filled in with entity.getBodyItems().
            bodyView.setText(context.getString(getStringResourceId(context, entity.getBodyKey()), entity.getBodyItems
                    ()));
        } catch (Exception e) {

            BreadcrumbLogger.captureWarning("Error to get information from notification history", e);
        }

    }

}
