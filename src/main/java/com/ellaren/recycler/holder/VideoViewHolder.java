/*
 * Renders a video card with a thumbnail sized from a width given by the caller, plus the video's
 * title, relative time and a visual state chosen by its numeric status. The user read once from
 * UserDao when the holder is created supplies the avatar and controls whether the delete button
 * appears. Taps on the card call onItemClick and taps on the delete button call onItemLongClick,
 * both with the adapter position.
 */
package com.ellaren.recycler.holder;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ellaren.GlideRequests;
import com.ellaren.control.callback.VideoItemListener;
import com.ellaren.database.UserDao;
import com.ellaren.model.User;
import com.ellaren.model.Video;
import com.ellaren.grupoft.R;
import com.ellaren.util.ViewUtils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Holder para exibição de um vídeo.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private int width;
    /**
     * Integer half of width, used for the thumbnail height. For example, 1081 gives 540.
     */
    private int halfWidth;

    private GlideRequests imageLoader;

    private TextView titleView;
    private TextView timeView;
    private ImageView thumbnail;
    private ImageView userImage;
    private ImageView deleteButton;
    private MaterialProgressBar progressWheel;
    private TextView alertView;

    private VideoItemListener callback;

    private User currentUser;

    public VideoViewHolder(View view, int width, GlideRequests imageLoader, VideoItemListener callback) {
        super(view);

        // Read once per holder, so a user change after creation shows only in holders created
        // later.
        this.currentUser = UserDao.getUser(view.getContext());

        this.callback = callback;
        this.imageLoader = imageLoader;
        this.halfWidth = (int) (width / 2);
        this.width = width;

        view.setOnClickListener(this);

        this.titleView = view.findViewById(R.id.video_title);
        this.timeView = view.findViewById(R.id.video_time);
        this.alertView = view.findViewById(R.id.txt_alert);
        this.thumbnail = view.findViewById(R.id.thumbnail);
        this.userImage = view.findViewById(R.id.user_image);
        this.deleteButton = view.findViewById(R.id.btn_delete);
        this.progressWheel = view.findViewById(R.id.progress_wheel);

        // Delete taps are reported through onItemLongClick with the adapter position, which can be
        // -1 during removal.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onItemLongClick(getAdapterPosition());
                }
            }
        });
    }

    /**
     * Converte um valor em dp para um valor em pixels.
     */
    private float dpToPx(float dp) {
        // Uses the system display metrics rather than the view's context. px = round(dp *
        // densityDpi / 160), so 20 dp at 480 dpi gives 60. The rounded int is returned widened to
        // float.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.densityDpi / 160f));

        return px;
    }

    /**
     * Atualiza a exibição do item de acordo com as informações do vídeo.
     */
    public void bind(Video video) {
        ViewUtils.setTextIfNotEmpty(titleView, video.getTitle());
        ViewUtils.setTextIfNotEmpty(timeView, video.getTimeAgo());

        ViewGroup.LayoutParams params = this.thumbnail.getLayoutParams();

        // Width minus 20 dp by half width minus 10 dp. For example, a width of 1080 at 480 dpi
        // gives 1020 by 510 pixels.
        params.width = this.width - (int) dpToPx(20);
        params.height = this.halfWidth - (int) dpToPx(10);

        this.thumbnail.setLayoutParams(params);
        // Image and background are cleared first, so a recycled card does not keep the previous
        // video's picture, either while a new one loads or when the status provides no image.
        this.thumbnail.setImageDrawable(null);
        this.thumbnail.setBackground(null);

        int status = video.getStatus();

        // Both indicators start hidden, and only statuses 0 and 2 reveal them.
        this.progressWheel.setVisibility(View.GONE);
        this.alertView.setVisibility(View.GONE);

        // Status 1 loads the shot image. Status 0 shows the spinner, a no-image background and a
        // processing message in black. Status 2 shows an error placeholder and an error message in
        // red. Any other value leaves the thumbnail empty with no message.
        if (status == 1) {
            ViewUtils.loadImage(this.imageLoader, video.getShotUrl(), this.thumbnail);
            this.alertView.setVisibility(View.GONE);
        } else if (status == 0 || status == 2) {
            this.alertView.setVisibility(View.VISIBLE);

            if (status == 0) {
                this.progressWheel.setVisibility(View.VISIBLE);
                this.thumbnail.setBackgroundResource(R.drawable.rounded_no_image);
                this.alertView.setText(R.string.processing_video);
                this.alertView.setTextColor(Color.parseColor("#000000"));
            } else {
                this.alertView.setText(R.string.error_processing_video);
                this.thumbnail.setBackgroundResource(R.drawable.placeholder_error);
                this.alertView.setTextColor(Color.parseColor("#ff0000"));
            }
        }

        // With no user from UserDao, the avatar and delete button keep their earlier state,
        // because the button is only ever made visible in this method.
        if (currentUser != null) {
            ViewUtils.loadImageWithPlaceholder(this.imageLoader, this.currentUser.getImage(), this.userImage, 20, R.drawable.circle_button_shape, R.drawable.placeholder_no_user, DiskCacheStrategy.ALL);

            this.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Seleciona o vídeo.
     */
    @Override
    public void onClick(View v) {
        if (callback != null) {
            // The position may be RecyclerView.NO_POSITION (-1) if the card is tapped while it is
            // being removed.
            callback.onItemClick(getAdapterPosition());
        }
    }
}
