/*
 * Binds the hour rows of the scrolling timeline: each HourMarker becomes a row exactly one hour
 * tall. The row's background bitmap paints recorded bands over a camera-off color, plus an event
 * bar, and preview thumbnails are placed on top. onBindViewHolder works out the row's hour window
 * from the marker and fetches that hour's and the previous hour's segments from the Timeline. It
 * hands them to drawBackground, which paints the bitmap and calls drawSegment for each segment.
 * The zoweeMode, currentY and lastLabelY fields are reset on every bind and carried through those
 * calls, so one bind must finish drawing before the next begins.
 */
package com.alvobex.timeline.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.grupoft.R;
import com.ellaren.utils.exceptions.SentryException;
import com.ellaren.util.BreadcrumbLogger;
import com.alvobex.controller.CameraParameters;
import com.alvobex.timeline.Timeline;
import com.alvobex.timeline.model.HourMarker;
import com.alvobex.timeline.model.TimelineItem;
import com.alvobex.timeline.model.TimelineSegment;
import com.alvobex.timeline.model.TimelineShot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * insere as views da timeline
 * exclude
 */
public class TimelineAdapter extends RecyclerView.Adapter<PreviewViewHolder> {

  private List<TimelineItem> items;
  private int segmentHeight;
  private boolean zoweeMode;
  private int screenWidth;
  private SimpleDateFormat hourFormat;
  private final Paint cameraOnPaint;
  private final Paint cameraOffPaint;
  private final Paint eventPaint;
  private Calendar calendar;
  /**
   * Pixel position used to space previews. A new preview is placed only when it lies at least half
   * a row before this value, and the value then moves to just above the placed preview.
   */
  private float lastLabelY;
  private Timeline timeline;
  private float currentY;
  private float previewHeight;
  private float rowHeight;
  private int eventBarWidth;
  private int eventBarLeft;
  private PreviewClickListener listener;

  public TimelineAdapter(Timeline timeline, PreviewClickListener listener) {
    this.items = new ArrayList<>();
    // Height in pixels of one hour, for example 360 px at 0.1 px per second.
    this.segmentHeight = Math.round(Timeline.pixelsPerSecond * 3600);
    // Produces labels made of the hour and an AM/PM marker, for example 3 PM.
    this.hourFormat = new SimpleDateFormat("h a", Locale.US);
    this.cameraOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.cameraOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.calendar = Calendar.getInstance();
    this.timeline = timeline;
    this.screenWidth = timeline.getResources().getDisplayMetrics().widthPixels;
    this.cameraOnPaint
        .setColor(timeline.getResources().getColor(R.color.timeline_camera_on_bar_color_rgb));
    this.cameraOffPaint
        .setColor(timeline.getResources().getColor(R.color.timeline_camera_off_bar_color_rgb));
    this.cameraOffPaint.setStyle(Paint.Style.FILL);
    this.eventPaint
        .setColor(timeline.getResources().getColor(R.color.timeline_events_bar_color_rgb));
    this.previewHeight = timeline.getResources().getDimension(R.dimen.timeline_preview_height);
    this.eventBarWidth =
        timeline.getResources().getDimensionPixelSize(R.dimen.timeline_event_bar_padding) * 2 +
            timeline.getResources().getDimensionPixelSize(R.dimen.timeline_event_bar_width);
    this.eventBarLeft =
        timeline.getResources().getDimensionPixelSize(R.dimen.timeline_event_bar_left_margin);
    // Spacing unit for previews: one preview plus padding above and below it.
    this.rowHeight =
        previewHeight + (timeline.getResources().getDimension(R.dimen.timeline_preview_padding) * 2);
    this.listener = listener;
  }

  @Override public PreviewViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View row = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.timeline_scroller_item, parent, false);
    ViewGroup.LayoutParams params = row.getLayoutParams();
    // Every row is forced to one hour's height, whatever the inflated layout says.
    params.height = segmentHeight;
    row.setLayoutParams(params);
    return new PreviewViewHolder(row);
  }

  /**
   * Adds a thumbnail for the segment's first shot only under two conditions: the segment's pixel
   * position lies at least half a row before lastLabelY, and lastLabelY lies more than a full row
   * past the row top. Once a thumbnail is placed, lastLabelY moves to just above it, so later
   * segments are measured from there.
   */
  private void drawSegment(final TimelineSegment segment, PreviewViewHolder holder) {
    float top = timeline.timeToPixels(segment.getTime());
    if (top <= (lastLabelY - rowHeight / 2) && lastLabelY - rowHeight > currentY) {

      final TimelineShot r = getFirstRecording(segment);

      if (r != null) {
        // Offset inside the row is the distance from the row top to the segment, plus the shot's
        // time gap from the segment in pixels, minus half a preview to center it. Example:
        // currentY 1000, top 1300, a 20000 ms gap at 0.1 px/s and a 60 px preview give 300 + 2 -
        // 30 = 272.
        int offset = (int) ((Math.abs(currentY - top))
            + ((segment.getTime() - r.getTime()) / 1000.0 * Timeline.pixelsPerSecond)
            - previewHeight / 2);
        final ImageView preview =
            holder.addPreview(offset, r.getUrl(), timeline.getParameters().getRequestManager());
        if (listener != null && preview != null) {
          preview.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              listener.onPreviewClick(segment, r, preview.getDrawable());
            }
          });
        }

        lastLabelY = top - previewHeight / 2;

      }
    }
  }

  private void drawBackground(List<TimelineSegment> segments, TimelineSegment overlap,
      PreviewViewHolder viewHolder) {
    // Clearing first means a recycled holder never keeps the previous hour's thumbnails or bitmap,
    // even when there are no segments and the method returns early.
    viewHolder.clearPreviews();
    viewHolder.clearBackground();

    if (segments == null || segments.isEmpty()) {
      return;
    }
    try {
      Bitmap backgroundBitmap =
          Bitmap.createBitmap(screenWidth, segmentHeight, Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(backgroundBitmap);

      // The whole row starts in the camera-off color, and recorded bands are painted over it in
      // the camera-on color. In ZOWEE mode the bands are skipped, but previews are still placed.
      canvas.drawPaint(cameraOffPaint);

      //primeiro segmento cortado (previa do ultimo segmento da hora anterior)
      if (overlap != null && !zoweeMode) {
        canvas.drawRect(0, overlap.getTop(), screenWidth, overlap.getBottom(), cameraOnPaint);
        drawSegment(overlap, viewHolder);
      }
      //segmentos
      for (TimelineSegment segment : segments) {
        if (!zoweeMode) {
          canvas.drawRect(0, segment.getTop(), screenWidth, segment.getBottom(), cameraOnPaint);
        }
        drawSegment(segment, viewHolder);
      }
      //lista de eventos
      canvas.drawRect(eventBarLeft, 0, eventBarLeft + eventBarWidth, segmentHeight, eventPaint);

      viewHolder.setBackgroundBitmap(backgroundBitmap);

    } catch (Exception e) {
      BreadcrumbLogger.captureWarning("Failed to create timeline background bitmap",
          new SentryException(e));
    }
  }

  private TimelineShot getFirstRecording(TimelineSegment segment) {
    if (segment.getRecordings() == null || segment.getRecordings().isEmpty()) {
      return null;
    }
    return segment.getRecordings().get(0);
  }

  /**
   * Casts the first item to HourMarker, so this relies on the list holding only markers. An empty
   * list gives 0.
   */
  @SuppressWarnings("ConstantConditions") public double getFirstTime() {
    if (getItems().size() > 0) {
      return ((HourMarker) getItems().get(0)).getTime();
    }
    return 0;
  }

  /**
   * Matches on year, day of year and hour of day, so minutes are ignored, and returns the index
   * just before the match. A match at index 0 and no match at all both give -1.
   */
  public int findHourIndex(long time) {
    Calendar foundDate = Calendar.getInstance();
    Calendar callbackDate = Calendar.getInstance();
    callbackDate.setTimeInMillis(time);
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i) instanceof HourMarker) {
        foundDate.setTimeInMillis((long) ((HourMarker) items.get(i)).getTime());
        if (foundDate.get(Calendar.DAY_OF_YEAR) == callbackDate.get(Calendar.DAY_OF_YEAR)
            && foundDate.get(Calendar.YEAR) == callbackDate.get(Calendar.YEAR)
            && foundDate.get(Calendar.HOUR_OF_DAY) == callbackDate.get(Calendar.HOUR_OF_DAY)) {
          return i - 1;
        }
      }
    }
    return -1;
  }

  /**
   * retorna os itens atuais
   */
  public List<TimelineItem> getItems() {
    return items;
  }

  /**
   * set items on the timeline
   */
  public void setItems(List<TimelineItem> items) {
    // Keeps the given list itself rather than a copy; the caller must notify the adapter
    // afterwards.
    this.items = items;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @Override public void onBindViewHolder(PreviewViewHolder holder, int position) {
    TimelineItem item = items.get(position);
    if (item instanceof HourMarker) {

      //checa se modo zowee esta habilitado
      zoweeMode = timeline.getParameters() != null && timeline.getParameters()
          .getType() == CameraParameters.CameraType.ZOWEE;

      final HourMarker marker = (HourMarker) item;

      //constroi segmento
      holder.setHourText(hourFormat.format((marker.getTime())));

      // lastHour is one hour before the marker. The row's segments are looked up under lastHour's
      // hour key, and its pixel range runs from currentY to lastLabelY.
      calendar.setTimeInMillis((long) marker.getTime());

      calendar.add(Calendar.HOUR_OF_DAY, -1);

      long lastHour = calendar.getTimeInMillis();

      currentY = timeline.timeToPixels(marker.getTime());

      lastLabelY = timeline.timeToPixels((double) lastHour);

      List<TimelineSegment> records =
          new ArrayList<>(timeline.getRecords().get(timeline.formatHourKey(calendar.getTimeInMillis())));

      // The calendar is moved back a second hour to fetch the hour before, because that hour's
      // last segment may extend past lastHour into this row.
      calendar.add(Calendar.HOUR_OF_DAY, -1);
      List<TimelineSegment> previousRecords =
          new ArrayList<>(timeline.getRecords().get(timeline.formatHourKey(calendar.getTimeInMillis())));

      TimelineSegment overlap = null;

      if (!previousRecords.isEmpty()) {
        TimelineSegment record = previousRecords.get(previousRecords.size() - 1);

        // Only the last earlier segment is checked. When its time is past lastHour, a band is
        // drawn from the pixel matching that time down to the row bottom. Example: a 14:00 marker
        // and a time of 13:50 give 600 s, so at 0.1 px/s the band starts 60 px into the row.
        if (record.getTime() > lastHour) {
          // A copy is moved so that the shared segment keeps its own top and bottom.
          overlap = new TimelineSegment(record);
          overlap.setTop((int) (((marker.getTime() - overlap.getTime()) / 1000.0)
              * Timeline.pixelsPerSecond));
          overlap.setBottom(segmentHeight);
        }
      }
      drawBackground(records, overlap, holder);
    }
  }
}
