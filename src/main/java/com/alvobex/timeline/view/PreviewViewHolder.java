/*
 * Holds one hour row of the timeline: a background image, an hour label and a container of preview
 * thumbnails. Sizes, corner radius, line color and the rounded frame drawable are read from
 * resources once, when the holder is built, and reused for every preview. Before each rebind the
 * adapter clears the previews and the background. It then calls addPreview once per chosen shot,
 * and each call starts an asynchronous image load into a new framed thumbnail.
 */
package com.alvobex.timeline.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.GlideRequests;
import com.ellaren.grupoft.R;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import androidx.core.content.ContextCompat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * view holder da timeline
 * exclude
 */
public class PreviewViewHolder extends RecyclerView.ViewHolder {

  private ImageView background;
  private TextView hourText;
  private RelativeLayout previewsParent;
  private int previewWidth;
  private int previewHeight;
  private int rightMargin;
  private int cornerRadius;
  private Drawable roundedBackground;
  private int eventLineHeight;
  private int eventLineColor;
  private int eventLineLeft;

  public PreviewViewHolder(View itemView) {
    super(itemView);
    hourText = (TextView) itemView.findViewById(R.id.hourText);
    background = (ImageView) itemView.findViewById(R.id.background);
    previewsParent = (RelativeLayout) itemView.findViewById(R.id.previewsParent);
    Resources r = itemView.getContext().getResources();
    previewWidth = r.getDimensionPixelSize(R.dimen.timeline_preview_width);
    previewHeight = r.getDimensionPixelSize(R.dimen.timeline_preview_height);
    rightMargin = r.getDimensionPixelSize(R.dimen.timeline_preview_right_margin);
    cornerRadius = r.getDimensionPixelSize(R.dimen.timeline_preview_corner_radius);
    roundedBackground = ContextCompat.getDrawable(itemView.getContext(), R.drawable.rounded_preview);
    eventLineHeight = r.getDimensionPixelSize(R.dimen.timeline_preview_event_line_height);
    eventLineColor = r.getColor(R.color.timeline_preview_line_shot);
    eventLineLeft = r.getDimensionPixelOffset(R.dimen.timeline_preview_event_line_left_margin);
  }

  /**
   * A bitmap that has already been recycled is skipped. Because the adapter clears the image just
   * before, the row then stays empty.
   */
  public void setBackgroundBitmap(Bitmap bmp) {
    if (!bmp.isRecycled()) {
      background.setImageBitmap(bmp);
    }
  }

  /**
   * findViewById can return null when the layout lacks this id, so a missing label view is skipped
   * silently.
   */
  public void setHourText(String text) {
    if (hourText != null) hourText.setText(text);
  }

  public void clearBackground() {
    background.setImageDrawable(null);
  }

  public void clearPreviews() {
    previewsParent.removeAllViews();
  }

  /**
   * Builds a full-width frame placed y pixels below the top of the container. The frame holds a
   * right-aligned thumbnail and a horizontal line that runs from the left margin to the
   * thumbnail's left edge. The thumbnail is returned so the caller can attach a click handler.
   * When no request manager is given, it returns null and adds nothing.
   */
  public ImageView addPreview(float y, String url, GlideRequests requestManager) {
    if (requestManager == null) {
      return null;
    }
    Context ctx = previewsParent.getContext();
    RelativeLayout previewFrame = new RelativeLayout(ctx);

    RelativeLayout.LayoutParams frameParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The float is truncated toward zero, so 272.9 becomes 272.
    frameParams.topMargin = (int) y;

    previewFrame.setLayoutParams(frameParams);

    final ImageView imgView = new ImageView(ctx);
    imgView.setBackground(roundedBackground);
    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
        previewWidth, previewHeight);
    imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    imgParams.setMarginEnd(rightMargin);

    previewFrame.addView(imgView, imgParams);

    View eventLine = new View(ctx);
    eventLine.setBackgroundColor(eventLineColor);

    RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        eventLineHeight);
    lineParams.setMarginStart(eventLineLeft);
    // The end margin equals the preview's margin plus its width, so the line stops exactly where
    // the thumbnail begins.
    lineParams.setMarginEnd(rightMargin + previewWidth);
    // This puts the line's top edge at the thumbnail's vertical middle, for example 30 px down for
    // a 60 px preview.
    lineParams.topMargin = previewHeight / 2;

    previewFrame.addView(eventLine, lineParams);

    // The image is decoded at exactly the preview size, then center-cropped and corner-rounded to
    // match the rounded frame. It is cached on disk in both original and transformed form, and
    // faded in at immediate priority.
    requestManager.load(url)
        .apply(RequestOptions.overrideOf(previewWidth, previewHeight))
        .apply(RequestOptions.bitmapTransform(
            new MultiTransformation<>(new CenterCrop(),
                new RoundedCornersTransformation(cornerRadius, 0))))
        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
        .transition(DrawableTransitionOptions.withCrossFade())
        .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
        .listener(new RequestListener<Drawable>() {

          // Returning false from both callbacks lets Glide continue with its default handling,
          // which updates the target view itself.
          @Override public boolean onResourceReady(Drawable resource, Object model,
              Target<Drawable> target, DataSource dataSource,
              boolean isFirstResource) {
            return false;
          }

          @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
              boolean isFirstResource) {
            return false;
          }
        })
        .into(imgView);
    // Frames stack in the container in call order, and only clearPreviews removes them.
    previewsParent.addView(previewFrame);
    return imgView;
  }
}
