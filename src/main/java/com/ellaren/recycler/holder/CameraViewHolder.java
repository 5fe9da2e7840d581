/*
 * Shows either a section header or a camera row, chosen once by the view type given to the
 * constructor. A camera row has two containers, an animated loading placeholder and the real
 * content, and bind shows one of them depending on whether the camera is still loading. A tap
 * reports the row position to the listener as a page change, and a long press reports it as an
 * index change. The accent colour is cached in a static field shared by every instance.
 */
package com.ellaren.recycler.holder;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.GlideRequests;
import com.ellaren.core.view.Utils;
import com.ellaren.model.Camera2;
import com.ellaren.grupoft.R;
import com.ellaren.chat.service.CameraSelectionListener;
import com.ellaren.util.ViewUtils;

public class CameraViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private TextView headerText;
    private RelativeLayout cameraContainer;
    private ImageView thumbnail;
    private TextView cameraName;
    private TextView cityName;
    private RelativeLayout shareIcon;
    private RelativeLayout loadingContainer;
    private ConstraintLayout thumbnailLoading;
    private ConstraintLayout cameraNameLoading;
    private ConstraintLayout cityNameLoading;
    private CameraSelectionListener.ModeListener listener;
    private GlideRequests imageLoader;
    private AnimationDrawable thumbnailLoadingAnim;
    private AnimationDrawable nameLoadingAnim;
    private AnimationDrawable cityLoadingAnim;
    private int thumbWidth;
    private int thumbHeight;
    private int viewType;
    /**
     * Static, so it is shared by all holders; 0 means it hasn't been read from resources yet.
     */
    private static int accentColor;

    public CameraViewHolder(View v, int viewType, int thumbWidth, int thumbHeight, GlideRequests imageLoader,
                            CameraSelectionListener.ModeListener listener) {
        super(v);

        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.viewType = viewType;
        this.imageLoader = imageLoader;
        this.listener = listener;

        // view type 0 is the section header
        if (viewType == 0) {
            headerText = (TextView) itemView.findViewById(R.id.header_text);
        }
        else {
            // Camera rows look up both the content views and the loading placeholders, because
            // bind switches between them.
            cameraContainer = (RelativeLayout) itemView.findViewById(R.id.container_camera);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            cameraName = (TextView) itemView.findViewById(R.id.camera_name);
            cityName = (TextView) itemView.findViewById(R.id.city_name);
            shareIcon = (RelativeLayout) itemView.findViewById(R.id.ic_camera_share_small);

            loadingContainer = (RelativeLayout) itemView.findViewById(R.id.container_camera_loading);
            thumbnailLoading = (ConstraintLayout) itemView.findViewById(R.id.thumbnail_loading);
            cameraNameLoading = (ConstraintLayout) itemView.findViewById(R.id.camera_name_loading);
            cityNameLoading = (ConstraintLayout) itemView.findViewById(R.id.city_name_loading);
        }

        // Header rows get the click listeners too.
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
    }

    /**
     * Null is skipped because a row can be bound as loaded before it was ever bound as loading,
     * when the animation fields are still empty. Fades apply between animation frames: none on
     * entry and 300 ms on exit.
     */
    private void startAnimation(AnimationDrawable animation) {
        if (animation != null) {
            animation.setEnterFadeDuration(0);
            animation.setExitFadeDuration(300);
            animation.start();
        }
    }

    private void stopAnimation(AnimationDrawable animation) {
        if (animation != null) {
            animation.stop();
        }
    }

    public void bind(Camera2 camera) {
        if (viewType == 0) {
            headerText.setText(camera.getHeader());
        }
        else if (camera.isLoadingCamera()) {
            // The references are kept so a later bind of this holder with loaded data can stop the
            // same animations.
            this.thumbnailLoadingAnim = (AnimationDrawable) this.thumbnailLoading.getBackground();
            this.nameLoadingAnim = (AnimationDrawable) this.cameraNameLoading.getBackground();
            this.cityLoadingAnim = (AnimationDrawable) this.cityNameLoading.getBackground();

            startAnimation(this.thumbnailLoadingAnim);
            startAnimation(this.nameLoadingAnim);
            startAnimation(this.cityLoadingAnim);

            this.loadingContainer.setVisibility(View.VISIBLE);
            this.cameraContainer.setVisibility(View.GONE);

            // The placeholder gets the same size as the real thumbnail, so the row keeps its
            // height when it switches from loading to loaded.
            ViewGroup.LayoutParams params = thumbnailLoading.getLayoutParams();
            params.width = thumbWidth;
            params.height = thumbHeight;
            thumbnailLoading.setLayoutParams(params);
        }
        else {
            stopAnimation(this.thumbnailLoadingAnim);
            stopAnimation(this.nameLoadingAnim);
            stopAnimation(this.cityLoadingAnim);

            this.loadingContainer.setVisibility(View.GONE);
            this.cameraContainer.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            params.width = thumbWidth;
            params.height = thumbHeight;
            thumbnail.setLayoutParams(params);

            ViewUtils.setTextIfNotEmpty(cameraName, camera.getTitle());

            // The city is shown only when it is non-empty and the factory is neither of the two
            // listed values. The share icon then follows isShared, while in the else branch it is
            // hidden only for owners.
            if (!Utils.validateStringEmpty(camera.getCity()) &&
                    (!camera.getFactory().equals("ZOWEE") &&
                            !camera.getFactory().equals("INTELBRAS"))) {
                ViewUtils.setTextIfNotEmpty(cityName, camera.getCity());

                // The city view is made visible again here, since a holder recycled after the
                // else branch may have it hidden.
                cityName.setVisibility(View.VISIBLE);
                shareIcon.setVisibility((camera.isShared()) ? View.VISIBLE : View.GONE);
            }
            else {
                cityName.setVisibility(View.GONE);
                shareIcon.setVisibility((camera.isOwner()) ? View.GONE : View.VISIBLE);
            }

            // The colour is applied whenever the view holds text, even if the view is hidden. The
            // resource is read only the first time, by whichever holder gets there first.
            if(!cityName.getText().toString().isEmpty()){
                if (accentColor == 0) {
                    accentColor = itemView.getResources().getColor(R.color.picton_blue);
                }
                cityName.setTextColor(accentColor);
            }

            // Fetches the last shot into the thumbnail with Glide, caching on disk with the ALL
            // strategy.
            ViewUtils.loadImageWithPlaceholder(imageLoader, camera.getLastShot(), thumbnail, 20,0, 0,
                    com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        }
    }

    @Override
    public void onClick(View v) {
        // The position check skips taps while the holder has no adapter position, where
        // getAdapterPosition returns -1.
        if (listener != null && getAdapterPosition() >= 0) {
            listener.onPageChanged(getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onIndexChanged(getAdapterPosition());
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
