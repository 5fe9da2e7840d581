/*
 * Shows the user's recorded videos in a swipe-to-refresh list. The list is first filled from the
 * local VideoDao cache in onActivityCreated, then refreshed from CameraListManager on every resume
 * or pull. loadVideos starts a fetch guarded by isLoading, and loadCallback clears that flag and
 * routes the result to showVideos, showEmpty or showError, which update the shared videos list and
 * the views on the UI thread. The VideoAdapter wraps that same videos list, so changes to it
 * appear once the recycler view is notified. Tapping a video opens WatchMyVideos, and checking one
 * asks for confirmation before it is removed through the manager and the DAO.
 */
package com.ellaren.cameralist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.GlideApp;
import com.ellaren.core.view.Utils;
import com.ellaren.database.VideoDao;
import com.ellaren.model.Video;
import com.ellaren.app.tasks.CameraListManager;
import com.ellaren.grupoft.R;
import com.ellaren.control.callback.CameraManagerListener;
import com.ellaren.control.callback.VideoItemListener;
import com.ellaren.dialogs.ConfirmationDialog;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.WatchMyVideos;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.ui.adapter.media.VideoAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.LinearLayoutManagers;
import com.alvobex.controller.CameraParameters;

import java.util.ArrayList;
import java.util.List;

public class MyVideosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private AnalyticsTracker tracker;
    private EmptyRecyclerView recyclerView;
    /**
     * Rebuilt on each showVideos call with the auto-timelapse videos whose status is not 2, and
     * passed to the player under the "listTimelapse" extra.
     */
    private ArrayList<Video> timelapseVideos;
    /**
     * Set by loadVideos and cleared by every loadCallback outcome except onVideoRemoved; while it
     * is true, further loadVideos calls return at once.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * This instance is handed to VideoAdapter, so it is cleared and refilled in place and never
     * reassigned; a new list would not be seen by the adapter.
     */
    private ArrayList<Video> videos = new ArrayList<>();
    private CameraListManager videoManager;
    private TextView emptyView;

    /**
     * Submitting a query filters the adapter, while typing only re-filters once the box becomes
     * empty, which brings back the full list; both callbacks return false so SearchView keeps its
     * default handling.
     */
    private void setupSearch(SearchView searchView){

        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    if(getAdapter() != null) {
                        getAdapter().getFilter().filter(query);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newText.isEmpty() && getAdapter() != null) {
                        getAdapter().getFilter().filter(newText);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Does nothing if the activity is no longer active or BaseActivity.tryAcquireClick returns
     * true. Otherwise it logs the video's id, start and finish (all 0 for a null video), starts
     * WatchMyVideos for result and then calls releaseClickBlock(2000).
     */
    public  void openVideo(Video video){

        if (!Utils.activityIsActive(getActivity())){
            return;
        }

        if (BaseActivity.tryAcquireClick()){
            return;
        }

        int minutes = 0;
        long timeStart = 0;
        long timeEnd = 0;

        if (video != null){
            minutes = video.getId();
            timeStart = video.getStart();
            timeEnd = video.getFinish();
        }

        BreadcrumbLogger.addBreadcrumb("MyVideosFragmentOpen video minutes: "+ minutes + ", time start: "+ timeStart + ", time end: " +timeEnd);
        tracker.logTap("recList_record_tap");


        final Intent wIntent = new Intent(getActivity(), WatchMyVideos.class);



        wIntent.putExtra("video", video);

        // Only an auto-timelapse video also gets the timelapse list built in showVideos; other
        // videos go to the player alone.
        if(video != null && video.getTypeVideo().equals(CameraParameters.TimelapseMode.AUTO_TIMELAPSE.toString())){

            wIntent.putExtra("listTimelapse", timelapseVideos);
            tracker.logTap("rec_timelapse_tap");

        }

        // Started from the activity with request code 0, so the result is delivered to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(wIntent, 0);

        BaseActivity.releaseClickBlock(2000);

    }

    /**
     * View updates are posted to the UI thread and skipped if the fragment is detached by then. A
     * non-empty input replaces the contents of videos; a null or empty input keeps the current
     * contents. After that, either the empty text is set or the list is refreshed and shown.
     */
    public void showVideos(final ArrayList<Video> newVideos) {

        if (!Utils.activityIsActive(getActivity())) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                BreadcrumbLogger.logOnly("CameraFragment ShowVideos");

                if (isAdded()){

                    hideRefresh();

                    // For example, a call with an empty list while 5 videos are shown keeps those
                    // 5 and just refreshes them.
                    if (newVideos != null && newVideos.size() > 0){

                        videos.clear();
                        videos.addAll(newVideos);
                    }

                    if(videos.size() == 0){

                        emptyView.setText(R.string.none_my_videos);

                    } else {

                        Utils.MyNotifyDataSetChanged(getActivity(), recyclerView);

                        swipeRefresh.setVisibility(View.VISIBLE);

                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Runs on the calling thread right after posting, filtering whatever videos holds at that
        // moment.
        timelapseVideos = new ArrayList<>();

        for (Video v: videos){

            if(v.getTypeVideo().equals(CameraParameters.TimelapseMode.AUTO_TIMELAPSE.toString()) && v.getStatus() != 2)
            timelapseVideos.add(v);
        }
    }

    /**
     * A click opens the video. A check shows a confirmation dialog, and only on confirm asks
     * videoManager to remove the video; the list and DAO are updated later in
     * loadCallback.onVideoRemoved.
     */
    VideoItemListener.Listener videoItemListener = new VideoItemListener.Listener() {
        @Override
        public void onVideoClick(Video video) {
            openVideo(video);
        }

        @Override
        public void onVideoChecked(final Video video, boolean checked) {

            if (video == null || !Utils.activityIsActive(getActivity())) {
                return;
            }

            tracker.logTap("recList_delete_tap");

            FragmentManager str = getActivity().getSupportFragmentManager();

            ConfirmationDialog conf = new ConfirmationDialog();
            conf.setMessage("Confirma exclusão?");
            conf.setListener(new ConfirmationDialog.ConfirmListener() {
                @Override
                public void onConfirm() {

                    videoManager.removeCamera(video);
                }
            });

            conf.show(str, ConfirmationDialog.class.getName());

        }
    };

    /**
     * Receives CameraListManager results. Every handler except onVideoRemoved first checks that
     * the activity is still active and clears isLoading so a later refresh can start a new fetch.
     */
    private CameraManagerListener loadCallback = new CameraManagerListener() {
        @Override
        public void onVideoRemoved(Video video) {

            // The video is dropped from the in-memory list and, when a context is attached, from
            // the local database, then the recycler view is notified.
            videos.remove(video);
            if (getContext() != null){

                VideoDao.removeVideo(getContext(), video);
            }

            Utils.MyNotifyDataSetChanged(getActivity(), recyclerView);
        }

        @Override
        public void onVideosLoaded(ArrayList<Video> newVideoList) {

            if (!Utils.activityIsActive(getActivity())){
                return;
            }

            isLoading = false;

            // A null or empty result goes to showEmpty, which clears the list, unlike showVideos,
            // which would keep the old contents.
            if (newVideoList == null || newVideoList.isEmpty()) {

                showEmpty();

            } else{

                showVideos(newVideoList);
            }
        }

        @Override
        public void onUnauthorized() {

            if (!Utils.activityIsActive(getActivity())){
                return;
            }
            isLoading = false;
            // The activity's handleUnauthorized deals with the unauthorized response; the cast
            // requires the host to be a BaseActivity.
            BreadcrumbLogger.addBreadcrumb("MyVideosFragment unauthorized");
            ((BaseActivity) getActivity()).handleUnauthorized();

        }

        @Override
        public void onError(Object error) {

            if (!Utils.activityIsActive(getActivity())){
                return;
            }
            isLoading = false;
            showError();
        }

        @Override
        public void onNotPermitted() {

            if (!Utils.activityIsActive(getActivity())){
                return;
            }
            isLoading = false;
            showError();
        }
    };

    /**
     * The tracker and videoManager are created before the cached videos are shown. The adapter is
     * then created once over the shared videos list, using the screen width from the host
     * BaseActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        tracker = new AnalyticsTracker(getActivity());
        LinearLayoutManagers.createLinearManagerWithDivider(getActivity(), recyclerView, true);

        setHasOptionsMenu(true);
        videoManager = new CameraListManager(getActivity(), loadCallback);

        if (getContext() != null){

            List<Video> videosBd = VideoDao.getVideos(getContext());
            if (videosBd != null && !videosBd.isEmpty()){
                
                // The cast requires VideoDao.getVideos to return an ArrayList, otherwise a
                // ClassCastException is thrown.
                showVideos((ArrayList<Video>) videosBd);
            }
        }


        // This check keeps an existing adapter, and with it its filter state, when the activity is
        // recreated around the same view.
        if (getAdapter() == null) {

            VideoAdapter videoAdapter = new VideoAdapter(videos, ((BaseActivity) getActivity()).getScreenWidth(),
                GlideApp.with(getActivity()), videoItemListener);

            recyclerView.setAdapter(videoAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        BreadcrumbLogger.addBreadcrumb("MyVideosFragment created");
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The first menu item's action view is taken as the SearchView; a max width of
        // Integer.MAX_VALUE lets it expand across the toolbar.
        if (menu.getItem(0) != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.getItem(0));
            searchView.setMaxWidth(Integer.MAX_VALUE);
            setupSearch(searchView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_videos, container, false);

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        recyclerView = view.findViewById(R.id.recycler_view_my_videos);
        emptyView = view.findViewById(R.id.empty_view);
        // EmptyRecyclerView switches to emptyView by itself, so the methods below only change its
        // text.
        recyclerView.setEmptyView(emptyView);

        return view;
    }

    @Override
    public void onDestroy() {
        BreadcrumbLogger.addBreadcrumb("MyVideosFragment destroyed");
        super.onDestroy();
    }

    @Override
    public void onResume() {

        BreadcrumbLogger.addBreadcrumb("MyVideosFragment resumed");
        super.onResume();
        // Every resume fetches again; a fetch still running is not duplicated because of
        // isLoading.
        loadVideos();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Set here rather than in onCreateView only after the view exists; swipeRefresh is
        // assigned in onCreateView.
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Clears the list only once an adapter is attached, so nothing is cleared before
     * onActivityCreated.
     */
    public void clearVideos() {

        if (recyclerView != null) {

            if (getAdapter() != null) {
                videos.clear();
                Utils.MyNotifyDataSetChanged(getActivity(), recyclerView);
            }
        }
    }

    public void hideRefresh() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The "wait sync" text is shown only when nothing is listed yet. The spinner stays on until
     * loadCallback reports a result through showVideos, showEmpty or showError.
     */
    public void loadVideos() {

        BreadcrumbLogger.logOnly("get videos");

        if (isLoading) {
            return;
        }

        if (videos.size() == 0) {
            emptyView.setText(R.string.wait_sync);
        }

        isLoading = true;
        swipeRefresh.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(true);
        videoManager.fetchCameras();
    }

    /**
     * Returns null until onActivityCreated attaches the adapter.
     */
    public VideoAdapter getAdapter(){
        return (VideoAdapter) recyclerView.getAdapter();
    }

    @Override
    public void onRefresh() {

        loadVideos();
    }

    /**
     * Posted to the UI thread; clears the shown list and sets the no-videos text.
     */
    public void showEmpty(){

        if (!Utils.activityIsActive(getActivity())){
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()){
                    hideRefresh();
                    clearVideos();
                    swipeRefresh.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.none_my_videos);
                    BreadcrumbLogger.addBreadcrumb("MyVideosFragment not has video");
                }
            }
        });
    }

    /**
     * Keeps any videos already listed and only sets the no-videos text when the list is empty,
     * then stops the spinner and asks the host BaseActivity to show its sync message.
     */
    public void showError() {

        BreadcrumbLogger.logOnly("showError");

        if (!Utils.activityIsActive(getActivity())){
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BreadcrumbLogger.logOnly("showError");

                if (isAdded()){

                    if (videos.size() == 0){
                        emptyView.setText(R.string.none_my_videos);
                    }

                    hideRefresh();
                    ((BaseActivity) getActivity()).showSyncMessage();
                }
            }
        });
    }
}
