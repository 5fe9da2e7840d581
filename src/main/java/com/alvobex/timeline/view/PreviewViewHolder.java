package com.alvobex.timeline.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.AppRequestManager;
import com.ellaren.grupoft.R;
import com.bumptech.glide.load.p.j_2;
import com.bumptech.glide.load.p.q;
import com.bumptech.glide.r.g_2;
import com.bumptech.glide.r.h_2;
import com.bumptech.glide.r.l.i_2;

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
    roundedBackground = d.g.e.a.f(itemView.getContext(), R.drawable.rounded_preview);
    eventLineHeight = r.getDimensionPixelSize(R.dimen.timeline_preview_event_line_height);
    eventLineColor = r.getColor(R.color.timeline_preview_line_shot);
    eventLineLeft = r.getDimensionPixelOffset(R.dimen.timeline_preview_event_line_left_margin);
  }

  public void setBackgroundBitmap(Bitmap bmp) {
    if (!bmp.isRecycled()) {
      background.setImageBitmap(bmp);
    }
  }

  public void setHourText(String text) {
    if (hourText != null) hourText.setText(text);
  }

  public void clearBackground() {
    background.setImageDrawable(null);
  }

  public void clearPreviews() {
    previewsParent.removeAllViews();
  }

  public ImageView addPreview(float y, String url, AppRequestManager requestManager) {
    if (requestManager == null) {
      return null;
    }
    Context ctx = previewsParent.getContext();
    RelativeLayout previewFrame = new RelativeLayout(ctx);

    RelativeLayout.LayoutParams frameParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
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
    lineParams.setMarginEnd(rightMargin + previewWidth);
    lineParams.topMargin = previewHeight / 2;

    previewFrame.addView(eventLine, lineParams);

    if (Build.VERSION.SDK_INT <= 19) {
      url = url.replace("https", "http");
    }

    requestManager.loadDrawable(url)
        .b(h_2.u0(previewWidth, previewHeight))
        .b(h_2.r0(
            new com.bumptech.glide.load.h_2<>(new com.bumptech.glide.load.r.d.i_2(),
                new j.a.a.a.b(cornerRadius, 0))))
        .b(new h_2().g(j_2.a_4))
        .n1(com.bumptech.glide.load.r.f.c_2.i())
        .b(h_2.v0(com.bumptech.glide.g_2.IMMEDIATE))
        .E0(new g_2<Drawable>() {

          @Override public boolean g(Drawable resource, Object model,
              i_2<Drawable> target, com.bumptech.glide.load.a dataSource,
              boolean isFirstResource) {
            return false;
          }

          @Override public boolean e(q e, Object model, i_2<Drawable> target,
              boolean isFirstResource) {
            return false;
          }
        })
        .C0(imgView);
    previewsParent.addView(previewFrame);
    return imgView;
  }
}
