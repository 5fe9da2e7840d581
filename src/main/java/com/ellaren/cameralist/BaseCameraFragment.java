/*
 * Shows a list of cameras in a pull-to-refresh list view and pre-connects up to five ZOWEE cameras
 * as the list is filled. onCreateView looks up the views, and onActivityCreated wires them up and
 * creates the player, so showCameras must come after both. The `cameras` list is shared with the
 * adapter, so callers must change it in place rather than replace it. Subclasses supply the
 * refresh and selection callbacks, and they feed data through showCameras and showError.
 */
package com.ellaren.cameralist;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.GlideApp;
import com.ellaren.chat.service.CameraSelectionListener;
import com.ellaren.core.view.Utils;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.LinearLayoutManagers;
import com.ellaren.util.StickyHeaderDecoration;
import com.ellaren.model.Camera2;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.adapter.CameraAdapter;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.alvobex.player.TutkConnection;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCameraFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CameraSelectionListener {
    protected SwipeRefreshLayout refreshLayout;
    protected EmptyRecyclerView cameraList;
    protected TextView emptyView;

    /**
     * Backs the adapter directly: the adapter gets this same list object, so in-place changes here
     * are what the adapter sees.
     */
    protected ArrayList<Camera2> cameras;
    private TutkConnection player;

    /**
     * Counts the cameras pre-connected by the current startPlayers walk; showCameras resets it to
     * 0 before each walk.
     */
    private int shownCount;

    protected CameraAdapter getCameraAdapter() {
        return (CameraAdapter) cameraList.getAdapter();
    }

    /**
     * Subclasses may return another layout, but onCreateView looks up swipe_refresh,
     * recycler_view_cameras and empty_view in it, so those ids must exist.
     */
    protected int getLayoutId() {
        return R.layout.fragment_camera;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManagers.createLinearManagerWithDivider(getActivity(), cameraList, false);
        cameraList.setEmptyView(emptyView);

        refreshLayout.setOnRefreshListener(this);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
        // Converts 0 dp to pixels, which is 0 on any density, so the top margin is cleared.
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        refreshLayout.setRefreshing(true);

        // A list kept from an earlier view keeps its contents, because the fragment instance
        // outlives its view.
        if (cameras == null) {
            cameras = new ArrayList<>();
        }

        // The adapter and sticky header decoration are added only when the list has no adapter, so
        // a second call does not stack decorations.
        if (getCameraAdapter() == null) {
            CameraAdapter adapter = new CameraAdapter(cameras, ((BaseActivity) getActivity()).getScreenWidth(), GlideApp.with(getActivity()), this);

            cameraList.setAdapter(adapter);
            cameraList.addItemDecoration(new StickyHeaderDecoration(cameraList, adapter));
        }

        // Must exist before showCameras runs, because startPlayers uses it without a null check.
        player = new TutkConnection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        cameraList = (EmptyRecyclerView) view.findViewById(R.id.recycler_view_cameras);
        emptyView = (TextView) view.findViewById(R.id.empty_view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) { }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public void notifyAdapterChanged() {
        if (!Utils.activityIsActive(getActivity())) return;

        Utils.MyNotifyDataSetChanged(getActivity(), cameraList);
    }

    public void showCameras(List<Camera2> list, boolean forceRefresh) {
        BreadcrumbLogger.logOnly("CameraFragment ShowCameras");

        if (this.isAdded()) {
            if (forceRefresh) {
                stopRefreshing();
            }

            if (cameraList == null) return;

            // The list is cleared and refilled rather than replaced, so the adapter, which holds
            // this same list, sees the new data.
            if (!cameras.isEmpty()) {
                cameras.clear();
            }
            cameras.addAll(list);
            // The new cameras show whole, whatever an earlier search had filtered.
            getCameraAdapter().getFilter().filter(null);

            notifyAdapterChanged();
            refreshLayout.setVisibility(View.VISIBLE);
            cameraList.setVisibility(View.VISIBLE);

            // Resets the walk, so each new list can pre-connect up to five cameras again.
            shownCount = 0;
            if (!cameras.isEmpty()) {
                startPlayers(0);
            }
        }
    }

    // Pre-connects up to five ZOWEE cameras, walking the list from the given position.
    private void startPlayers(final int position) {
        // Example: with 3 matching cameras, positions 0, 1 and 2 connect; after the third,
        // shownCount is 3, size 3 <= 3 returns. With 12 non-matching cameras first, positions 0 to
        // 10 are skipped and position 11 returns without connecting any.
        Camera2 camera = cameras.size() > position ? cameras.get(position) : null;

        if (camera != null && shownCount < 5) {
            if (camera.getRemoteId() == 0 || !camera.getFactory().equals("ZOWEE")) {
                // Cameras that cannot be pre-connected only advance the walk up to index 10; a
                // non-matching camera past that ends it.
                if (position > 10) return;
            } else {
                player.switchToCamera(camera.getStreamName(), true);
                player.connectOnly(camera.getTitle(), camera.getStreamName(), camera.getDeviceLogin(), camera.getDevicePassword());

                shownCount++;

                if (cameras.size() <= shownCount) return;
            }
            startPlayers(position + 1);
        }
    }

    /**
     * The early return and the later isAdded check guard two different moments: the call itself,
     * and when the posted Runnable finally runs.
     */
    public void showError() {
        if (!Utils.activityIsActive(getActivity())) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BreadcrumbLogger.logOnly("showError");
                if (isAdded()) {
                    stopRefreshing();

                    ((BaseActivity) getActivity()).showSyncMessage();
                }
            }
        });
    }
}
