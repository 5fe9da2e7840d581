/*
 * Shows one timelapse Video as a thumbnail with a size fixed by the caller, together with title,
 * camera, duration and start texts, and reports row taps to a TimelapseListener by adapter
 * position. bind takes a currentId and gives the video with that id no visible row, while the
 * video still occupies its adapter slot. Every other video resets the row to visible with
 * wrap-content height, because holders are recycled between the two cases.
 */
package com.ellaren.recycler.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaren.GlideRequests;
import com.ellaren.control.callback.TimelapseListener;
import com.ellaren.model.Video;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;

/**
 * ViewHolder para exibição de timelapse.
 */
public class TimelapseViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Thumbnail width and height in pixels, supplied by the creator and applied again on every
     * bind.
     */
    private int thumbWidth;
    private int thumbHeight;

    private TextView titleView;
    private TextView durationView;
    private TextView localView;
    private TextView requisitionView;
    private ImageView thumbnail;
    private GlideRequests imageLoader;
    private TimelapseListener clickListener;
    private LinearLayout timelapseLayout;

    public TimelapseViewHolder(View view, int width, int height, GlideRequests imageLoader, TimelapseListener timelapseListener) {
        super(view);

        this.imageLoader = imageLoader;
        this.clickListener = timelapseListener;
        this.thumbHeight = height;
        this.thumbWidth = width;

        view.setOnClickListener(this);

        this.titleView = view.findViewById(R.id.title);
        this.localView = view.findViewById(R.id.local);
        this.durationView = view.findViewById(R.id.duration);
        this.requisitionView = view.findViewById(R.id.requisition);
        this.thumbnail = view.findViewById(R.id.thumbnail);
        this.timelapseLayout = view.findViewById(R.id.linear_timelapse);
    }

    /**
     * Atualiza a exibição do item com base no vídeo.
     */
    public void bind(Video video, int currentId) {
        // The matching video keeps its position in the adapter but is set to GONE with zero
        // height, and none of its texts or image are bound.
        if (video.getId() == currentId) {
            this.timelapseLayout.setVisibility(View.GONE);
            this.timelapseLayout.getLayoutParams().height = 0;

            return;
        }

        this.timelapseLayout.setVisibility(View.VISIBLE);
        // WRAP_CONTENT undoes the zero height that an earlier bind may have set on this recycled
        // holder.
        this.timelapseLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The existing params object is changed and then passed back through setLayoutParams,
        // which makes the thumbnail request a layout at the fixed size.
        ViewGroup.LayoutParams params = this.thumbnail.getLayoutParams();
        params.width = this.thumbWidth;
        params.height = this.thumbHeight;

        this.thumbnail.setLayoutParams(params);

        ViewUtils.loadImage(this.imageLoader, video.getShotUrl(), this.thumbnail);
        ViewUtils.setTextIfNotEmpty(this.titleView, video.getTitle());
        ViewUtils.setTextIfNotEmpty(this.localView, video.getCameraTitle());
        ViewUtils.setTextIfNotEmpty(this.durationView, video.getDurationText());
        ViewUtils.setTextIfNotEmpty(this.requisitionView, video.getFormattedStart());

        // Duration and title are made visible explicitly on every bind, whatever their earlier
        // state was.
        this.durationView.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Seleciona o timelapse.
     */
    @Override
    public void onClick(View view) {
        // An exception thrown while notifying the listener is logged and does not propagate out of
        // the click handler.
        try {
            if (this.clickListener != null) {
                // The position may be RecyclerView.NO_POSITION (-1) if the holder is being removed
                // when tapped.
                this.clickListener.onPositionChanged(getAdapterPosition());
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
    }
}
