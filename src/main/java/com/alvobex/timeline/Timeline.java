/*
 * Shows a camera's recordings as a vertical, scrollable timeline, with a top bar, a time bar, a
 * time label, a bottom bar and a highlight view layered inside one RelativeLayout. loadParameters
 * must run first: it stores the camera parameters, creates the fetcher, fills the hour rows,
 * anchors baseTime and fetches the day around the start time. Each fetched day, and each segment
 * pushed through handleRecordSocket, is given pixel offsets inside its hour and stored in a
 * synchronized multimap keyed by hour strings. The lookup methods read those hour buckets to find
 * the segment under the selected time, the next one or the closest one. Time and scroll offset are
 * linked linearly through the static pixelsPerSecond, measured down from baseTime, so earlier
 * times lie further down. Many methods call the listener without a null check, so setListener must
 * come before them.
 */
package com.alvobex.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.core.view.Utils;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.utils.exceptions.SentryException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alvobex.controller.CameraParameters;
import com.alvobex.controller.CameraViewListener;
import com.alvobex.controller.ControllerUtils;
import com.alvobex.timeline.bottombar.TimelineBottomBar;
import com.alvobex.timeline.callbacks.TimelineCallback;
import com.alvobex.timeline.callbacks.TimelineListener;
import com.alvobex.timeline.data.TimelineApi;
import com.alvobex.timeline.data.TimelineParser;
import com.alvobex.timeline.timebar.TimeBarView;
import com.alvobex.timeline.timebar.TimeTextView;
import com.alvobex.timeline.model.TimelineSegment;
import com.alvobex.timeline.model.TimelineShot;
import com.alvobex.timeline.topbar.TimelineTopBar;
import com.alvobex.timeline.view.PreviewClickListener;
import com.alvobex.timeline.view.TimelineAdapter;
import com.alvobex.timeline.view.TimelineView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The children are added in a fixed order in initViews, and onLayout finds them by index 0 to 4,
 * so that order must not change.
 */
public class Timeline extends RelativeLayout {

    /**
     * Static, so every Timeline shares it and the last one constructed sets it from its screen
     * density. It is 0.1 dp per second, so one hour is 360 dp; at density 2.0 that gives 0.2 px
     * per second and 720 px per hour.
     */
    public static float pixelsPerSecond; // pixels
    /**
     * The reciprocal of pixelsPerSecond, for example 5 seconds per pixel at density 2.0;
     * pixelToTime uses it to turn offsets back into milliseconds.
     */
    public static float secondsPerPixel; // seconds

    private boolean initialized = false;
    private CameraParameters parameters;
    /**
     * time is the selected moment, set by loadParameters and by scrollToTime when notify is true.
     * earliestTime is the retention cutoff and is filled lazily by ensureEarliestTime.
     */
    private Calendar time, earliestTime;
    private DateFormat timeFormat;
    private TimelineView scroller;
    private TimelineAdapter adapter;
    private TimeBarView timeBar;
    private TimeTextView timeText;
    private boolean live;
    private TimelineListener listener;
    private ImageView highlight;
    private CameraViewListener.ActionCallback actionCallback;

    /**
     * Created only once, in loadParameters, with the server URL of the first parameters that have
     * recording enabled.
     */
    private TimelineApi recordFetcher;

    /**
     * Day keys (format of dayKeyFormat) with a request in flight or already loaded. A key is
     * removed on a failed or unparseable response, and all keys are cleared on release, so a
     * successfully loaded day is not requested again until then.
     */
    private Collection<String> pendingKeys = new HashSet<>();
    /**
     * Maps an hour key to the segments that start in that hour. Each key's values form a hash set,
     * so a segment equal to one already stored is not added twice. The lookups copy a bucket into
     * a list before reading it.
     */
    private Multimap<String, TimelineSegment> records = Multimaps.synchronizedSetMultimap(HashMultimap.<String, TimelineSegment>create());

    /**
     * The anchor for converting between time and pixels, taken from the adapter in loadParameters;
     * it is 0 before that.
     */
    private double baseTime = 0.0;
    /**
     * Copied from the bottom bar's bounds at the end of each onLayout, and read by
     * positionHighlight.
     */
    private int bottomBarTop, bottomBarBottom;

    private TimelineTopBar topBar;
    private TimelineBottomBar bottomBar;
    /**
     * While true, handleRecordSocket still stores pushed segments but skips the adapter refresh
     * and remembers the row in lastPosition for resumeSocket.
     */
    boolean socketPaused = false;
    /**
     * Day granularity; used for pendingKeys, so at most one fetch is made per calendar day.
     */
    final SimpleDateFormat dayKeyFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    /**
     * H is the 0–23 hour without zero padding, so hour 9 gives a key ending in "/9" and hour 14 a
     * key ending in "/14". The same pattern must be used when storing and when looking up.
     */
    final SimpleDateFormat hourKeyFormat = new SimpleDateFormat("yyyy/MM/dd/H", Locale.US);

    /**
     * The constructor used for layout inflation; it builds and adds all child views at once.
     */
    public Timeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * A Calendar shared between methods: findRecordContaining overwrites it and leaves it one hour
     * before its argument, and findNextRecord reads whatever value it holds at that moment.
     */
    private Calendar now = Calendar.getInstance();

    /**
     * The adapter row of the hour of the most recent pushed segment, or -1 until a push has
     * arrived.
     */
    private int lastPosition = -1;
    /**
     * When a preview is tapped, it reports the segment, shot and image to the listener, asks the
     * scroller to load around the selected time, and leaves live mode.
     */
    private PreviewClickListener adapterListener = new PreviewClickListener() {
        @Override
        public void onPreviewClick(TimelineSegment record, TimelineShot previewRecord, Drawable preview) {
            getListener().onRecordChanged(record, previewRecord, preview);
            getScroller().loadAroundTime(getTime().getTimeInMillis());
            setLive(false);
        }
    };

    // Computes the earliest time allowed by the camera's retention once; false when no parameters are set.
    private boolean ensureEarliestTime() {
        if (parameters == null) {
            return false;
        }
        // Computed only once, so later parameter changes do not move the cutoff until a new
        // Timeline is built.
        if (earliestTime == null) {
            int backDays = ControllerUtils.getRetentionDays(parameters.getDevice());
            earliestTime = Calendar.getInstance();
            // Seconds and milliseconds are cleared but minutes are kept. With 7 retention days at
            // 10:42:31, the cutoff is 10:42:00 seven days earlier.
            earliestTime.set(Calendar.SECOND, 0);
            earliestTime.set(Calendar.MILLISECOND, 0);
            earliestTime.add(Calendar.DATE, -backDays);
        }
        return true;
    }

    /**
     * Compares era, year, day of year and hour against the device clock, so it is true only when
     * requestTime falls in the present hour.
     */
    private boolean isSameHour(Calendar requestTime) {
        Calendar current = Calendar.getInstance();
        boolean sameHour = (requestTime.get(Calendar.ERA) == current.get(Calendar.ERA))
                && (requestTime.get(Calendar.YEAR) == current.get(Calendar.YEAR))
                && (requestTime.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR))
                && (requestTime.get(Calendar.HOUR_OF_DAY) == current.get(Calendar.HOUR_OF_DAY));
        return sameHour;
    }

    private void initViews(Context context) {
        Resources res = this.getResources();

        // Convert the speed to pixel density
        pixelsPerSecond = 0.1f * res.getDisplayMetrics().density;
        // With this reciprocal, timeToPixels and pixelToTime undo each other.
        secondsPerPixel = 1.0f / pixelsPerSecond;

        Locale timeLocale;
        int sdk = android.os.Build.
                VERSION.SDK_INT;
        // The locale list API exists from Android 7.0 (N); older versions read the single locale
        // field of the configuration.
        if (sdk >= Build.VERSION_CODES.N) {
            timeLocale = res.getConfiguration().getLocales().get(0);
        } else {
            timeLocale = res.getConfiguration().locale;
        }
        // MEDIUM time style in the user's first locale; formatTime uses it for the label beside
        // the time bar.
        timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, timeLocale);

        topBar = new TimelineTopBar(context, this);
        timeBar = new TimeBarView(context, this);
        // The time bar is hidden until showTimeViews is called.
        timeBar.setVisibility(View.GONE);
        timeText = new TimeTextView(context, this);
        scroller = new TimelineView(context, this);
        adapter = new TimelineAdapter(this, adapterListener);
        // A vertical, non-reversed list of hour rows inside the scroller; the custom manager is
        // defined at the end of this class.
        scroller.setLayoutManager(new LayoutManager(context, TimelineView.VERTICAL, false));
        scroller.setAdapter(adapter);
        // Tells RecyclerView that adapter changes do not change the list's own size, so row
        // updates skip a full relayout of the view.
        scroller.setHasFixedSize(true);
        bottomBar = new TimelineBottomBar(context, this);

        highlight = new ImageView(context);
        highlight.setBackgroundColor(Color.WHITE);
        // A placeholder size; positionHighlight sets the real bounds later.
        highlight.setLayoutParams(new RelativeLayout.LayoutParams(400, 400));
        highlight.setVisibility(View.GONE);

        // The indices 0 to 4 are the ones onLayout uses with getChildAt. The highlight at index 5
        // is never laid out there, so its bounds come only from positionHighlight.
        this.addView(topBar, 0);
        this.addView(scroller, 1);
        this.addView(timeBar, 2);
        this.addView(timeText, 3);
        this.addView(bottomBar, 4);
        this.addView(highlight, 5);
    }

    // Position a record inside its hour and store it under the hour key
    private void addRecord(TimelineSegment record, Calendar calendar) {
        //If retention time enabled, skip records older than it
        if (ensureEarliestTime() && record.getStartTime() < earliestTime.getTimeInMillis()) {
            // Records that start before the retention cutoff are dropped silently. Without
            // parameters, no cutoff applies.
            return;
        }

        //Format key to separate the segments in 1 hour
        calendar.setTimeInMillis((long) record.getStartTime());
        // The shared calendar is moved to the start of the record's hour and then to the start of
        // the next hour. For example, a start of 10:20 gives an endHour of 11:00.
        resetCalendarMinutes(calendar);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        double endHour = calendar.getTimeInMillis();

        double time = record.getTime();
        // Offsets are measured up from the end of the hour, so later times sit nearer the top of
        // the hour row. At 0.2 px/s, a segment from 10:20 to 10:30 gets top = 1800 s × 0.2 = 360
        // and bottom = 2400 s × 0.2 = 480. A segment that ends after the hour is clamped to a top
        // of 0.
        record.setTop(Math.max(0, (int) (((endHour - time) / 1000.0) * pixelsPerSecond)));
        record.setBottom((int) (((endHour - record.getStartTime()) / 1000.0) * pixelsPerSecond));
        double start = record.getStartTime();
        // The key comes from the start time, so a segment that crosses into the next hour is
        // stored only under its starting hour.
        String hourKey = formatHourKey(start);
        getRecords().put(hourKey, record);
    }

    //Add all the records retrieved to the collection
    private void addRecords(List<TimelineSegment> records) {
        // When recording is disabled, nothing is stored and the listener is not told.
        if (!parameters.isRecordingEnabled()) {
            return;
        }
        int size = records.size();
        // One calendar is reused for the whole batch, because addRecord overwrites it for each
        // record.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < size; i++) {
            addRecord(records.get(i), calendar);
        }
        // The listener gets the whole parsed list, including records skipped by the retention
        // cutoff.
        if (getListener() != null)
            getListener().onRecordsLoaded(records);
    }

    /**
     * Cuts the calendar down to the start of its hour; a null calendar is ignored.
     */
    private void resetCalendarMinutes(Calendar calendar) {
        if (null == calendar) {
            return;
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Grows the view from zero to full size around its centre over one second. When that ends, if
     * the view is still visible and a callback is set, the callback fires and the view turns red
     * with an endless 1.0 to 1.4 pulse.
     */
    private void startPulseAnimation(final View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        view.startAnimation(scaleAnimation);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setBackgroundResource(R.drawable.shape_rounded_white);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the view was hidden before the growth ended, or no callback was given,
                // neither the action nor the pulse happens.
                if (view.getVisibility() == View.VISIBLE && actionCallback != null) {
                    actionCallback.onAction();

                    view.setBackgroundResource(R.drawable.shape_rounded_red);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(1000);
                    scaleAnimation.setRepeatCount(Animation.INFINITE);
                    scaleAnimation.setRepeatMode(Animation.REVERSE);
                    view.setAnimation(scaleAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Needs parameters to be set; it clears the pause flag and subscribes to the device's push
     * topic.
     */
    private void resumeSubscription() {
        socketPaused = false;

        subscribeCamera(parameters.getDevice().getId());
    }

    /**
     * Moves the given calendar forward one hour at a time until it reaches a stored hour bucket,
     * then returns a segment from it. It stops with null once the calendar is past one hour after
     * now. Called at 08:00 with only hour 10 stored, it checks 8, 9 and 10, then returns from 10.
     * The caller's calendar is changed.
     */
    private TimelineSegment findPreviousRecord(Calendar calendar) {
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.add(Calendar.HOUR_OF_DAY, 1);
        if (calendar.after(nowCalendar)) {
            return null;
        }
        double record = calendar.getTimeInMillis();
        String hourKey = formatHourKey(record);
        if (records.containsKey(hourKey)) {
            // Returns the first segment that the bucket's set happens to yield.
            return getRecords().get(hourKey).iterator().next();
        } else {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            return findPreviousRecord(calendar);
        }
    }

    // ScrollBy api and call timeline changed
    public void scrollToTime(double timeMillis, boolean animate, boolean notify, boolean skipLoad) {
        // Places the requested time ten minutes below the top edge, which is where onLayout puts
        // the time bar.
        if (getScroller() == null) return;

        // The scroller's current scroll offset, in pixels.
        int topOffset = scroller.computeVerticalScrollOffset();
        // ten minutes ahead of the requested time
        float pixels = timeToPixels(timeMillis + 600000.0);
        // The scroll distance. With baseTime B at 0.2 px/s and a target one hour before B, pixels
        // = (3600 − 600) s × 0.2 = 600. From offset 100, rounded is −500, so the scroll moves 500
        // px down to offset 600.
        int rounded = Math.round(topOffset - pixels);

        // The scroller gets the opposite of notify; when notify is true, this method sets the time
        // and the label itself below.
        getScroller().setShouldUpdateTimer(!notify);
        getScroller().setSkipLoad(skipLoad);
        if (!animate) {
            getScroller().scrollBy(0, -rounded);
        } else {
            getScroller().smoothScrollBy(0, -rounded);
        }
        if (notify) {
            // Only the notify path changes the selected time, so a silent scroll leaves time as it
            // was.
            getTime().setTimeInMillis((long) timeMillis);
            getTimetext().setText(formatTime(timeMillis));
        }
    }

    /**
     * Takes the camera parameters and rebuilds the timeline around them. When refresh is false, no
     * fetch is made: the timeline is marked not initialized and the listener gets onDragEnd.
     */
    public void loadParameters(CameraParameters parameters, boolean refresh) {
        this.parameters = parameters;
        refreshPanels();
        // Panels are refreshed first, so a camera without recording still shows live state even
        // though nothing below runs.
        if (!parameters.isRecordingEnabled()) return;
        // The fetcher keeps its first server URL even when new parameters point to another server.
        if (recordFetcher == null)
            recordFetcher = new TimelineApi(getContext(), parameters.getServerUrl());
        topBar.bindTimeline();
        bottomBar.createDatePicker();
        getScroller().populateHours(ControllerUtils.getRetentionDays(parameters.getDevice()));
        // Read after populateHours has filled the hour rows for the retention period.
        baseTime = adapter.getFirstTime();
        final Calendar calendar = Calendar.getInstance();
        // A start time of 0 means the current moment.
        if (parameters.getStartTime() != 0l) {
            calendar.setTimeInMillis(parameters.getStartTime());
        }
        this.setTime(calendar);
         // Each callback case is linked to a listener event. A 401 ends in onLoadStart and a 403
         // in onLoadEnd. A successful load ends in onPlayStart. A failure ends in onDragEnd. A day
         // that is already pending triggers no event at all, so the initialized flag stays as it
         // was.
         if (refresh) {
            this.fetchRecords(calendar, new TimelineCallback() {

                @Override
                public void onPending() {
                    getListener().onLoadStart();
                }

                @Override
                public void onSuccess(String key) {
                    // post runs the success steps on the view's UI thread, because the HTTP
                    // callback calls back from the network layer.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setInitialized(true);
                            resumeSubscription();
                            getListener().onPlayStart();
                        }
                    });
                }

                @Override
                public void onDone() {
                    getListener().onLoadEnd();
                }

                @Override
                public void onError(String key) {
                    // After a failed load, the timeline is marked not initialized, so
                    // isScrollerReady returns false.
                    setInitialized(false);
                    getListener().onDragEnd();
                }

                @Override
                public void onWarning(String key) {
                }
            });
        } else {
            setInitialized(false);
            getListener().onDragEnd();
        }
    }

    //Used by next button to check if theres some records selected after a timebar
    public boolean hasRecordsBetween(double time1, double time2) {

        // Looks in two hour buckets: the one holding time1 and the one holding time2.
        String hourKey1 = formatHourKey(time1);
        // The buckets are copied, so a segment stored in the meantime does not disturb the loop.
        CopyOnWriteArrayList<TimelineSegment> firstHourSegments = new CopyOnWriteArrayList<>(getRecords().get(hourKey1));
        String hourKey2 = formatHourKey(time2);
        List<TimelineSegment> secondHourSegments = new ArrayList<>(getRecords().get(hourKey2));
        // Returns true at once if the segment that time2's bucket yields first ends after time1.
        if (!secondHourSegments.isEmpty() && (secondHourSegments.get(0).getTime() > time1)) {
            return true;
        }

        // Segments that start before time1 are skipped. The first one left whose start, with
        // seconds cleared, is past time2 ends the scan with false; otherwise the check below
        // decides.
        for (TimelineSegment segment : firstHourSegments) {
            if (segment.getStartTime() < time1) {
                continue;
            }
            Calendar start1 = Calendar.getInstance();
            start1.setTimeInMillis((long) segment.getStartTime());
            // Only the seconds are cleared and the milliseconds kept, so a start at 10:05:42.300
            // becomes 10:05:00.300.
            start1.set(Calendar.SECOND, 0);

            Calendar end1 = Calendar.getInstance();
            end1.setTimeInMillis((long) segment.getTime());
            end1.set(Calendar.SECOND, 0);

            if (start1.getTimeInMillis() > time2) {
                return false;
            }

            // A start at or after time1, or an end at or before time2, is enough; for a segment
            // that reached this point, either one gives true.
            if (start1.getTimeInMillis() >= time1 || end1.getTimeInMillis() <= time2) {
                return true;
            }
        }
        return false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isLive() {
        return live;
    }

    //true while the timeline is initialized and the scroller is scrolling
    public boolean isScrollerReady() {
        // Not ready before a successful first load, whatever the scroller is doing.
        if (!initialized) {
            return false;
        }
        return (scroller != null && scroller.isScrolling());
    }

    public void notifyNoRecords() {
        getListener().onLoadEnd();
    }

    /**
     * The listener hears about the change before the live flag and the bottom bar are updated.
     */
    public void goLive(boolean scroll) {
        if (getListener() != null) {
            getListener().onLiveChanged(scroll);
        }
        setLive(true);
    }

    public void notifyStart() {
        getListener().onLoadStart();
    }

    //Pause socket loading
    public void pauseSocket() {
        // Only sets the flag; pushed segments are still stored while it is set.
        if (!socketPaused) {
            socketPaused = true;
        }
    }

    //Resume socket loading
    public void resumeSocket() {
        // On resume, the adapter rows for the remembered hour and the one after it are refreshed,
        // on the scroller's UI thread.
        if (socketPaused) {
            socketPaused = false;

            // Nothing is refreshed if no segment has been pushed yet.
            if (lastPosition >= 0 && scroller != null) {
                scroller.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemRangeChanged(lastPosition, 2);
                    }
                });
            }
        }
    }

    // Refresh the time bar, top and bottom panels.
    public void refreshPanels() {
        // Needs parameters to be set. A camera without recording is forced into live mode with the
        // time views hidden.
        if (!parameters.isRecordingEnabled()) {
            this.setLive(true);
            timeText.setVisibility(GONE);
            timeBar.setVisibility(GONE);
        }
        topBar.updateControls();
        bottomBar.refreshButtons();
    }


    /**
     * Requests one day of segments and stores them through addRecords; the callback reports how it
     * went.
     */
    public void fetchRecords(Calendar requestTime, final TimelineCallback callback) {
        String dayKey = formatDayKey(requestTime.getTimeInMillis());
        final String key = dayKey;
        // A second request for the same day while one is pending or already loaded only gets
        // onWarning, and no request is sent.
        if (pendingKeys.contains(dayKey)) {
            if (callback != null)
                callback.onWarning(key);
            return;
        }

        // The key is marked before the request starts. It is removed only on a network failure, an
        // empty body or a parse error. It stays after a success, a 401 or 403 with a callback set,
        // and a JSONException thrown before the request starts. A day in any of those states is
        // not fetched again until release.
        pendingKeys.add(key);
        try {
            // requestTimeline may throw JSONException, which is caught at the end of this method.
            recordFetcher.requestTimeline(parameters.getDevice().getId(), requestTime, new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (callback != null) {
                            // The 401 and 403 codes are handled only when a callback is given;
                            // without one, the response is parsed like any other.
                            if (response.code() == 401) {
                                callback.onPending();
                                return;
                            } else if (response.code() == 403) {
                                callback.onDone();
                                return;
                            }
                        }

                        // No body means an error: the key is freed so the day can be fetched
                        // again.
                        JSONObject body = Utils.responseToJsonObject(response);
                        if (body == null) {
                            pendingKeys.remove(key);
                            if (callback != null)
                                callback.onError(key);
                            return;
                        }
                        String recordPath = "record";
                        // Accepts either an object wrapped under "record" or the bare object.
                        JSONObject recordJSON = body.has(recordPath) ? body.getJSONObject(recordPath) : body;
                        final String recordString = recordJSON.toString();
                        List<TimelineSegment> newRecords = new TimelineParser(recordString).parse();
                        addRecords(newRecords);
                        // addRecords passed this same list to onRecordsLoaded, so a listener that
                        // keeps that list will find it empty afterwards.
                        if (!newRecords.isEmpty()) {
                            newRecords.clear();
                        }
                        if (callback != null)
                            callback.onSuccess(key);

                    } catch (final Exception e) {
                        // Any failure while parsing or storing frees the day key and reports
                        // onError.
                        pendingKeys.remove(key);
                        if (callback != null)
                            callback.onError(key);
                        BreadcrumbLogger.logExceptionWithTag(e, "Timeline");
                    } finally {
                        // The response body is closed on every path through onResponse, including
                        // the early 401 and 403 returns.
                        if (response.body() != null) {
                            response.body().close();
                        }
                    }

                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure frees the day key so the same day can be retried.
                    pendingKeys.remove(key);
                    if (callback != null)
                        callback.onError(key);
                    e.printStackTrace();
                }
            });
        } catch (JSONException e) {
            // Only a JSONException from starting the request ends up here, and the day key stays
            // marked.
            e.printStackTrace();
        }
    }

    /**
     * Needs a listener: it reports the reset, then ends playback through clearListenerState.
     */
    public void reloadRecords() {
        listener.onTimelineReset();
        clearListenerState();
    }

    public void showTimeViews() {
        timeText.setVisibility(VISIBLE);
        timeBar.setVisibility(VISIBLE);
    }

    /**
     * The callback is kept in a field and run when the growth animation ends.
     */
    public void showHighlight(CameraViewListener.ActionCallback cb) {
        actionCallback = cb;
        startPulseAnimation(highlight);
        highlight.setVisibility(VISIBLE);
    }

    /**
     * The animation is cleared so an endless pulse does not keep running on a hidden view.
     */
    public void hideHighlight() {
        getListener().onLoadingChanged(false);
        if (highlight.getAnimation() != null) {
            highlight.clearAnimation();
        }
        highlight.setVisibility(GONE);
    }

    //Subcribe cameras to receive notifications about records recently created
    public void subscribeCamera(final int cameraId) {
        // Exceptions thrown while starting the subscription are logged; only success is logged
        // from the task.
        try {
            // The topic name is "camera-" followed by the device id; unsubscribeCamera uses the
            // same name.
            FirebaseMessaging.getInstance().subscribeToTopic("camera-" + cameraId).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    BreadcrumbLogger.log("Success register on toppic: camera-" + cameraId);
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
    }

    /**
     * Sets the highlight's edges straight from another view's bounds; onLayout never moves child
     * 5, so these bounds last until the next call.
     */
    public void positionHighlight(View view) {
        int viewLeft = view.getLeft();
        highlight.setLeft(viewLeft - 20);
        int viewRight = view.getRight();
        highlight.setRight(viewRight);
        int viewTop = view.getTop();
        // The view's top and bottom are offset by the bottom bar's top and bottom from the last
        // layout, minus 70 px. With bottomBarTop 1800, bottomBarBottom 1950 and a view spanning 10
        // to 110, the highlight spans 1740 to 1990.
        highlight.setTop(bottomBarTop + viewTop - 70);
        int viewBottom = view.getBottom();
        highlight.setBottom(bottomBarBottom + viewBottom - 70);

        getListener().onLoadingChanged(true);
    }

    //Unsubcribe cameras on firebase
    public void unsubscribeCamera(final int cameraId) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("camera-" + cameraId).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    BreadcrumbLogger.log("Success unregister on toppic: camera-" + cameraId);
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }
    }

    public void setListener(TimelineListener listener) {
        this.listener = listener;
    }

    /**
     * Picks the segment nearest the selected time, from that hour's bucket.
     */
    public TimelineSegment getClosestDayRecord() {

        double timeInMillis = getTime().getTimeInMillis();
        String str = formatHourKey(timeInMillis);
        // An empty hour falls back to a segment starting within 30 minutes after the selected
        // time, through findUpcomingRecord.
        List<TimelineSegment> records = new ArrayList<>(getRecords().get(str));
        if (records.isEmpty()) {
            TimelineSegment record = findRecordFromMillis(timeInMillis);
            if (record != null) {
                records.add(record);
            }
        }

        TimelineSegment nextRecord = null;
        int listSize = records.size();
        int index = 0;
        // Finds the first segment, in list order, that starts after the selected time.
        for (int j = 0; j < listSize; j++) {
            if (records.get(j).getStartTime() > timeInMillis) {
                nextRecord = records.get(j);
                index = j;
                break;
            }
        }

        // If no segment starts later, the last one is returned. If the first one does, it is
        // returned. Otherwise the previous and next segments are compared below.
        if (listSize > 0) {
            if (nextRecord == null) {
                return records.get(listSize - 1);

            } else if (index == 0) {
                return nextRecord;

            } else {
                double nextTime = nextRecord.getStartTime();
                TimelineSegment lastRecord = records.get(index - 1);
                double lastTime = lastRecord.getTime();
                // Compares the gap until the next start with the gap since the previous end. At
                // 10:30, with the previous segment ending at 10:20 (10 minutes) and the next
                // starting at 10:45 (15 minutes), the previous one wins; a tie goes to the next
                // one.
                if (nextTime - timeInMillis > timeInMillis - lastTime) {
                    return lastRecord;
                } else {
                    return nextRecord;
                }
            }
        }
        return null;
    }

    /**
     * Returns the segment that contains the selected time, or null when time is unset.
     */
    public TimelineSegment getCurrentRecord() {
        if (getTime() != null) {
            TimelineSegment action = findRecordContaining(getTime().getTimeInMillis());
            return action;
        }
        return null;
    }

    /**
     * Several methods, such as notifyStart and reloadRecords, use this without a null check, so
     * setListener must be called before them.
     */
    public TimelineListener getListener() {
        return listener;
    }

    public CameraParameters getParameters() {
        return parameters;
    }

    public Multimap<String, TimelineSegment> getRecords() {
        return records;
    }

    public TimelineView getScroller() {
        return scroller;
    }

    public Calendar getTime() {
        return time;
    }

    public TimeTextView getTimetext() {
        return timeText;
    }

    // Reset the listener state, flag the parameters as released and refresh the top bar
    public void isScrollerReadyRelease() {
        // Needs a listener and parameters to be set.
        clearListenerState();
        parameters.setReleased(true);
        topBar.updateControls();
    }

    //Collect the records of two hours from the timestamp, backwards or forwards, and pass them to the listener
    public void loadRecordsAround(long timestamp, boolean previousDirection) {
        // A copy-on-write list, so the listener can iterate it while more segments are added.
        CopyOnWriteArrayList<TimelineSegment> allRecords = new CopyOnWriteArrayList<>();
        Calendar ts = Calendar.getInstance();
        ts.setTimeInMillis(timestamp);
        int count = -1;
        // The step is −1 going back and +1 going forward, over two hours. From 14:xx going
        // forward, it reads hours 14 and 15; the starting hour's segments come first.
        int i = (previousDirection) ? count : 1;
        for (int index = 0; index < 2; ++index) {
            String key = formatHourKey(ts.getTimeInMillis());
            allRecords.addAll(records.get(key));
            ts.add(Calendar.HOUR_OF_DAY, i);
        }
        int size = allRecords.size();
        listener.onDataChanged(allRecords);
    }

    /**
     * Only ends playback through the listener; the stored segments are kept.
     */
    public void clearListenerState() {
        listener.onPlayEnd();
    }

    public void notifyListenerWith(String origin) {
        listener.onMessage(origin);
    }

    public void resetScroller() {
        getScroller().clearRecords();
    }

    public void notifyListenerRefresh() {
        if (listener != null)
            listener.onRefresh();
    }

    //Call record listener based on the content of the socket
    public void handleRecordSocket(final JSONObject json) {
        // Stays empty when the message has no "shots".
        List<TimelineShot> previewRecords = new ArrayList<>();
        try {
            if (json.has("shots")) {
                ObjectMapper objectMapper = new ObjectMapper();
                // Jackson turns the "shots" array into a list of TimelineShot.
                previewRecords = objectMapper.readValue(json.get("shots").toString(), new TypeReference<List<TimelineShot>>() {
                });
            }

            // A message without "videoPath" is not a segment and is ignored.
            if (!json.has("videoPath")) {
                BreadcrumbLogger.log("Timeline  not hasRecordSocket");
                return;
            }

            TimelineSegment segment = new TimelineSegment();
            segment.setLabel(json.getString("videoPath"));
            // Returns early, before anything is stored, when Utils.validateStringEmpty reports the
            // label.
            if (Utils.validateStringEmpty(segment.getLabel())) return;
            // "start" and "finish" are required; if either is missing, getDouble throws, the
            // segment is not stored, and the exception is logged below.
            segment.setStartTime(json.getDouble("start"));
            segment.setTime(json.getDouble("finish"));
            segment.setRecordings(previewRecords);
            BreadcrumbLogger.log("Timeline  hasRecordSocket");
            // add the segment to the records
            addRecord(segment, Calendar.getInstance());
            getListener().onDataChanged(segment);

            // The segment is already stored and the listener told; only the row refresh waits for
            // resumeSocket.
            if (socketPaused) {
                if (lastPosition == -1) {
                    if (adapter != null) {
                        // Only the first position is recorded while lastPosition is still −1;
                        // later pushes while paused do not change it.
                        lastPosition = adapter.findHourIndex((long) segment.getStartTime());
                    }
                }
                BreadcrumbLogger.log("Timeline socket paused, lastPosUpdate: " + lastPosition);
                return;
            }

            // findHourIndex returns a negative value when no row matches, and then no refresh is
            // posted.
            lastPosition = adapter.findHourIndex((long) segment.getStartTime());
            if (lastPosition >= 0) {
                scroller.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemRangeChanged(lastPosition, 2);
                    }
                });
            }
        } catch (Exception e) {
            BreadcrumbLogger.logExceptionWithTag(e, "Timeline");
        }
    }

    /**
     * Unsubscribes from the camera's topic and empties the stored segments. pendingKeys is emptied
     * too, so the days are fetched again after a reload.
     */
    public void release() {
        if (parameters != null) {
            unsubscribeCamera(parameters.getDevice().getId());
        }

        if (parameters != null) {
            parameters.setSubscribed(false);
        }

        // Stored segments are dropped, so lookups return nothing until days are fetched again.
        if (getRecords() != null && !getRecords().isEmpty()) {
            getRecords().clear();
        }
        pendingKeys.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out children 0 to 4 by index: top bar, scroller, time bar, time label and bottom
        // bar; the highlight is left alone.
        Resources res = this.getResources();
        int height = this.getHeight();
        int bottomBarHeight = res.getDimensionPixelSize(R.dimen.timeline_bottom_bar_height);
        int topBarHeight = res.getDimensionPixelSize(R.dimen.timeline_top_bar_height);

        // Top bar
        int index = 0;
        View view = this.getChildAt(index);
        view.layout(0, 0, r, topBarHeight);

        // Main scroller view
        index++;
        view = this.getChildAt(index);
        view.layout(0, topBarHeight, r, height - bottomBarHeight);

        // Time bar, ten minutes below the top bar
        int previewOffsetInPx = Math.round(pixelsPerSecond * 600.0f);
        index++;
        view = this.getChildAt(index);
        int leftEnd = res.getDimensionPixelSize(R.dimen.timeline_timebar_left_gap);
        int timeBarHeight = res.getDimensionPixelSize(R.dimen.timeline_timebar_height);
        // The time bar sits ten minutes of scroll below the top bar, for example 0.2 × 600 = 120
        // px at density 2.0, which matches the offset in scrollToTime.
        int timeBarStart = previewOffsetInPx + topBarHeight;
        view.layout(leftEnd, timeBarStart, r, timeBarStart + timeBarHeight);

        // Time text view
        index++;
        view = this.getChildAt(index);
        leftEnd = res.getDimensionPixelSize(R.dimen.timeline_timetext_left_gap);
        int textHeight = res.getDimensionPixelSize(R.dimen.timeline_timetext_text_size);
        int textWidth = res.getDimensionPixelSize(R.dimen.timeline_timetext_width);
        int textPadding = res.getDimensionPixelSize(R.dimen.timeline_timetext_padding);
        // The right edge is textWidth used as an absolute x position, not as a width added to
        // leftEnd.
        view.layout(leftEnd, timeBarStart - textPadding, textWidth, timeBarStart + textHeight);

        // Bottom bar
        index++;
        view = this.getChildAt(index);
        view.layout(0, height - bottomBarHeight, r, height);

        // Kept for positionHighlight, which places the highlight relative to the bottom bar.
        bottomBarBottom = view.getBottom();
        bottomBarTop = view.getTop();
    }

    /**
     * Turns off predictive item animations and ignores IndexOutOfBoundsException thrown while
     * laying out rows.
     */
    public class LayoutManager extends LinearLayoutManager {
        public LayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // If the superclass throws an index error during layout, that pass is abandoned
            // without a rethrow.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // index errors during layout are ignored
            }
        }
    }

    // Return the formatted time string for the given unix time, in millis
    public String formatTime(double time) {
        // DateFormat.format(Object) accepts a Number and reads it as milliseconds since the epoch.
        return timeFormat.format(time);
    }

    // Find the time that corresponds to the scrollview top border
    public double pixelToTime(float pixelOffset) {
        // The inverse of timeToPixels: a negative baseTime counts as 0, and the sign of the offset
        // is ignored. An offset of 720 px at 5 s per pixel is 3,600,000 ms, so one hour before
        // baseTime.
        return Math.max(0, baseTime) - Math.abs(pixelOffset) * 1000.0f * secondsPerPixel;
    }

    //Find via getTime what would be the next segment if seek button is pressed
    public TimelineSegment findNextRecord(TimelineSegment currentSegment) {
        // Returns the segment after the one being played, or null when none is found or the
        // playhead is in the present hour.
        TimelineSegment nextSeg = null;
        double timeInMillis = getTime().getTimeInMillis();
        CopyOnWriteArrayList<TimelineSegment> records = new CopyOnWriteArrayList<>(getRecords().get(formatHourKey(timeInMillis)));
        // Uses the hour held by the shared now field, which is one hour before the argument of the
        // last findRecordContaining call. That hour's last segment is added as a copy when it ends
        // after the selected time.
        List<TimelineSegment> nowSegs = new ArrayList<>(getRecords().get(formatHourKey(now.getTimeInMillis())));
        if (!nowSegs.isEmpty()) {
            TimelineSegment lastSeg = (nowSegs.get(nowSegs.size() - 1));
            if (lastSeg.getTime() > timeInMillis) {
                records.add(new TimelineSegment(lastSeg));
            }
        }
        // With no current segment, the target is just the selected instant.
        double targetStart = (currentSegment != null) ? currentSegment.getStartTime() : timeInMillis;
        double targetEnd = (currentSegment != null) ? currentSegment.getTime() : timeInMillis;
        boolean foundSegment = false;
        // The first candidate that fully covers the target range is taken as the current one; if
        // none covers it, the result is null.
        for (int i = 0; i < records.size(); i++) {
            foundSegment = targetStart >= records.get(i).getStartTime() && targetEnd <= records.get(i).getTime();
            if (foundSegment) {
                // The next segment is simply the following entry of the candidate list.
                if (i < records.size() - 1) {
                    nextSeg = records.get(i + 1);
                } else {
                    Calendar current = Calendar.getInstance();
                    current.setTimeInMillis((long) timeInMillis);
                    // The last segment of the present hour has no successor yet, so the result is
                    // null.
                    if (isSameHour(current)) {
                        return null;
                    }
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    start.setTimeInMillis((long) targetStart);
                    end.setTimeInMillis((long) targetEnd);

                    // Calendar.HOUR_OF_DAY is the 24-hour field. When the range crosses an hour, the
                    // search starts at the end's hour; otherwise it starts one hour later.
                    if (start.get(Calendar.HOUR_OF_DAY) != end.get(Calendar.HOUR_OF_DAY)) {
                        current.setTimeInMillis(end.getTimeInMillis());
                    } else {
                        current.add(Calendar.HOUR_OF_DAY, 1);
                    }
                    // Searches forward hour by hour from the chosen hour, and stops after one hour
                    // past the present time.
                    nextSeg = findPreviousRecord(current);
                }
                break;
            }
        }
        return nextSeg;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Also refreshes the bottom bar's live controls, so calling this only sets the flag and
     * updates the bar.
     */
    public void setLive(boolean isLive) {
        live = isLive;
        bottomBar.updateLiveState();
    }

    public void setParameters(CameraParameters parameters) {
        this.parameters = parameters;
    }

    public void setTime(Calendar time) {
        this.time = time;
    }

    /**
     * Wraps the time in a new calendar, because findUpcomingRecord moves the calendar it is given.
     */
    public TimelineSegment findRecordFromMillis(double timeInMillis) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis((long) timeInMillis);
        return findUpcomingRecord(current);
    }

    // Find a record starting within 30 minutes after the current time
    public TimelineSegment findUpcomingRecord(Calendar calendar) {
        // Needs time to be set. The calendar is moved forward one hour for each empty bucket.
        Calendar nowCalendar = Calendar.getInstance();
        int year1 = calendar.get(Calendar.YEAR);
        int year2 = nowCalendar.get(Calendar.YEAR);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);
        int day2 = nowCalendar.get(Calendar.DAY_OF_YEAR);
        int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
        int hour2 = nowCalendar.get(Calendar.HOUR_OF_DAY);

        // This check against the device clock returns null for a later year, or for a later day
        // combined with an hour more than one past the current hour.
        if ((year1 > year2)
                || ((day1 > day2) && (hour1 > hour2 + 1))) {
            return null;
        }

        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentDay = getTime().get(Calendar.DAY_OF_YEAR);
        int currentHour = getTime().get(Calendar.HOUR_OF_DAY);
        // This check against the selected time also ends the recursion. Once the calendar moves
        // more than one hour past the selected hour, or onto a later day, the result is null.
        if ((day > currentDay ||
                hour > currentHour + 1)) {
            return null;
        }

        if (getRecords() == null || getRecords().isEmpty()) {
            return null;
        }

        String hourKey = formatHourKey(calendar.getTimeInMillis());
        CopyOnWriteArrayList<TimelineSegment> copyOnWriteArrayList = new CopyOnWriteArrayList<>(getRecords().get(hourKey));
        // An empty hour moves on to the next one. From a selected time of 10:40, an empty hour 10
        // leads to hour 11; if that is empty too, hour 12 fails the check above.
        if (copyOnWriteArrayList.isEmpty()) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            TimelineSegment res = findUpcomingRecord(calendar);
            return res;
        }

        // Only a segment starting strictly within 30 minutes (1,800,000 ms) after the selected
        // time counts. At 10:40, a start of 11:05 is returned and 11:15 is not. A non-empty bucket
        // with no match gives null without looking at later hours.
        for (int i = 0; i < copyOnWriteArrayList.size(); ++i) {
            if (copyOnWriteArrayList.get(i).getStartTime() > getTime().getTimeInMillis()
                    && copyOnWriteArrayList.get(i).getStartTime() < (getTime().getTimeInMillis() + 1800000L)) {
                TimelineSegment record = copyOnWriteArrayList.get(i);
                copyOnWriteArrayList.clear();
                return record;
            }
        }
        copyOnWriteArrayList.clear();
        return null;
    }

    // Return the formatted day string for the given unix time, in millis
    public String formatDayKey(double time) {
        // SimpleDateFormat.format(Object) reads the Double as epoch milliseconds, in the device's
        // time zone.
        return dayKeyFormat.format(time);
    }

    // Return the formatted hour string for the given unix time, in millis
    public String formatHourKey(double time) {
        // Turns epoch milliseconds into the hour key used by the records map.
        try {
            return hourKeyFormat.format(time);
        } catch (Exception e) {
            BreadcrumbLogger.logError("Error to cast value: " + time, new SentryException(e));
            // On failure, the error is logged and an empty key is returned, so a lookup reads the
            // bucket stored under that empty key.
            return "";
        }
    }


    // Convert time to pixels relative to the base time
    public float timeToPixels(double currentTime) {
        // Pixels measured down from baseTime, with a negative baseTime counted as 0. One hour
        // before baseTime at 0.2 px/s is 720 px; times after baseTime give negative values.
        return (float) (((Math.max(0, baseTime) - currentTime) / 1000.0) * pixelsPerSecond);
    }

    // Find the record that contains the given time
    public TimelineSegment findRecordContaining(double timeInMillis) {
        // Overwrites the shared now field; findNextRecord reads the value left here.
        now.setTimeInMillis((long) timeInMillis);
        String nowKey = formatHourKey(now.getTimeInMillis());
        CopyOnWriteArrayList<TimelineSegment> list = new CopyOnWriteArrayList<>(this.records.get(nowKey));
        now.add(Calendar.HOUR_OF_DAY, -1);
        String key = formatHourKey(now.getTimeInMillis());
        // A segment from the previous hour that runs past the given time is added as a candidate,
        // as a copy.
        List<TimelineSegment> nowSegs = new ArrayList<>(this.records.get(key));
        if (!nowSegs.isEmpty()) {
            TimelineSegment lastSeg = nowSegs.get(nowSegs.size() - 1);
            if (lastSeg.getTime() > timeInMillis) {
                list.add(new TimelineSegment(lastSeg));
            }
        }
        // The previous hour's first segment is added whatever its end time; the range check below
        // filters it out.
        if (this.records.containsKey(key)) {
            CopyOnWriteArrayList copyOnWriteArrayList = new CopyOnWriteArrayList(this.records.get(key));
            list.add((TimelineSegment) copyOnWriteArrayList.get(0));
        }

        //Compare at second precision
        long now = Utils.removeMilliSeconds(timeInMillis);
        // The range is half-open: the start is included and the end is not. For a segment from
        // 10:20:00 to 10:30:00, a time of 10:30:00.400 is not inside it.
        for (TimelineSegment record : list) {
            long st = Utils.removeMilliSeconds(record.getStartTime());
            long et = Utils.removeMilliSeconds(record.getTime());
            if (now >= st && now < et) {
                return record;
            }
        }
        return null;
    }

    //Scroll to the given time without skipping the load
    public void scrollTo(double timeMillis, boolean animate, boolean notify) {
        scrollToTime(timeMillis, animate, notify, false);
    }

}
