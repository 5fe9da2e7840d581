/*
 * Owner's camera list, built on BaseCameraFragment. On creation it shows the stored cameras, or a
 * placeholder list when none are stored. Swipe refresh, and becoming visible with no adapter,
 * fetch the list through CameraListTask, with `loading` preventing overlapping fetches. Tapping a
 * ZOWEE camera the user owns, or any INTELBRAS camera, opens a rename/delete/reconfigure menu;
 * other cameras open directly. The search view filters the adapter.
 */
package com.ellaren.cameralist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.ellaren.app.tasks.CameraListListener;
import com.ellaren.app.tasks.CameraListTask;
import com.ellaren.auth.CameraBrand;
import com.ellaren.core.view.Utils;
import com.ellaren.grupoft.R;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.NetworkUtils;
import com.ellaren.model.Camera2;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.ConfigureSmartCamActivity;
import com.ellaren.ui.activity.DeleteCameraReasonActivity;
import com.ellaren.ui.activity.WhitelabelActivity;

import java.util.List;

public class MyCamerasFragment extends BaseCameraFragment {
    private boolean loading = false;
    private AnalyticsTracker tracker = null;
    private Camera2 selectedCamera = null;

    @Override
    public void onRefresh() {
        refreshCameras();
    }

    @Override
    public void onStateChanged(Camera2 camera, int position) {
        // Only owned ZOWEE cameras and INTELBRAS cameras, owned or not, get the options menu.
        if ((camera.isOwner() && camera.getFactory().equals(CameraBrand.ZOWEE.toString()))
                || camera.getFactory().equals(CameraBrand.INTELBRAS.toString())) {
            showCameraOptions(camera, position);
        } else {
            onCameraSelected(camera);
        }
    }

    @Override
    public void onCameraSelected(Camera2 camera) {
        // Cameras with remote id 0 are ignored on tap, and so is null.
        if (camera != null && camera.getRemoteId() != 0) {
            ((BaseActivity) getActivity()).loadCamera(camera);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        BreadcrumbLogger.addBreadcrumb("MyCamerasFragment created");
        setHasOptionsMenu(true);

        // Runs after super, so the player and adapter already exist when showCameras starts
        // pre-connecting.
        List<Camera2> list = getStoredCameras();
        if (list.size() > 0) {
            showCameras(list, true);
        } else {
            showCachedCameras();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Assumes the menu already holds an item whose action view is a SearchView; the inflater
        // is not used. The max width lets the search field expand to the full toolbar.
        if (menu.getItem(0) != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.getItem(0));
            searchView.setMaxWidth(Integer.MAX_VALUE);

            setupSearch(searchView);
        }
    }

    @Override
    public void onDestroy() {
        loading = false;

        BreadcrumbLogger.addBreadcrumb("MyCamerasFragment destroyed");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Waits 500 ms, then checks isAdded again, because the fragment may be detached by
            // then. It only loads when no adapter has been set yet.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && cameraList.getAdapter() == null) {
                        refreshCameras();
                    }
                }
            }, 500);
        }
    }

    public void reloadStoredCameras() {
        showStoredCameras();
    }

    private void setupSearch(SearchView searchView) {
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (getCameraAdapter() != null) {
                        getCameraAdapter().getFilter().filter(query);
                    }
                    return false;
                }

                // Typing alone does not filter; only clearing the text restores the full list, and
                // filtering happens on submit. Returning false leaves default handling to the
                // SearchView.
                @Override
                public boolean onQueryTextChange(String text) {
                    if (text.isEmpty() && getCameraAdapter() != null) {
                        getCameraAdapter().getFilter().filter(text);
                    }
                    return false;
                }
            });
        }
    }

    private void showCachedCameras() {
        // Fallback when no stored list exists, so the list view is filled at once with the
        // placeholder list.
        List<Camera2> placeholderList = CameraListTask.createPlaceholderList(getActivity());
        showCameras(placeholderList, true);
    }

    private void refreshCameras() {
        loadCameras();
    }

    private void showRenameDialog(final Camera2 camera, final int position) {
        AlertDialog.Builder builder = DialogFactory.createAlertDialog(getActivity(), R.string.change_camera_title);

        LinearLayout layout = DialogFactory.createVerticalLayout(getActivity());
        // The four values 24 are passed as the field's spacing, in DialogFactory's own order.
        final EditText editText = DialogFactory.createEditText(
                getActivity(),
                camera.getTitle(),
                R.string.new_title,
                new int[]{24, 24, 24, 24}
        );
        layout.addView(editText);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        // Attached before show so it runs when the dialog appears, which is when the positive
        // button exists.
        dialog.setOnShowListener(new EditTitleOnShowListener(this, editText, dialog, camera));
        dialog.show();
    }

    private void startDeleteReason(Camera2 camera) {
        if (!Utils.activityIsActive(getActivity())) return;

        // Remembered so removeSelectedCamera can drop it once deletion is confirmed. The result
        // goes to the activity, because the activity starts the request.
        selectedCamera = camera;
        Intent intent = new Intent(getActivity(), DeleteCameraReasonActivity.class);
        intent.putExtra("camera_device", camera);
        getActivity().startActivityForResult(intent, BaseActivity.deleteRequestCode);
    }

    public void removeSelectedCamera() {
        if (selectedCamera != null) {
            // Removal uses Camera2 equality. Clearing the selection afterwards makes a repeat call
            // do nothing.
            cameras.remove(selectedCamera);
            notifyAdapterChanged();

            selectedCamera = null;
        }
    }

    private void showCameraOptions(final Camera2 camera, final int position) {
        if (getActivity() instanceof BaseActivity) {
            tracker = ((BaseActivity) getActivity()).eventTracker;
        }

        boolean connected = NetworkUtils.isConnected(getActivity());
        // The reconfigure entry exists only when connected, so index 2 below can only be chosen
        // online.
        CharSequence[] options = connected ?
                new CharSequence[]{
                        getResources().getString(R.string.edit_name),
                        getResources().getString(R.string.delete),
                        getResources().getString(R.string.reconfig_cam)
                } :
                new CharSequence[]{
                        getResources().getString(R.string.edit_name),
                        getResources().getString(R.string.delete)
                };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), DialogFactory.getDialogTheme());
        builder.setTitle(getResources().getString(R.string.select_action));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0: // edit
                        if (tracker != null) tracker.logTap("camList_rename_tap");
                        showRenameDialog(camera, position);
                        break;

                    case 1: // delete
                        if (tracker != null) tracker.logTap("camList_cam_del");
                        startDeleteReason(camera);
                        break;

                    case 2: // reconfigure
                        if (tracker != null) tracker.logTap("camList_reconfigure_tap");

                        Intent intent = new Intent(getActivity(), ConfigureSmartCamActivity.class);
                        intent.putExtra("only_configure", true);
                        intent.putExtra("easyCamDevice", camera);
                        // Started from the fragment, so the result is delivered to the fragment
                        // rather than only the activity.
                        startActivityForResult(intent, WhitelabelActivity.playerRequestCode);
                        break;
                }

                dialog.dismiss();
            }
        });

        builder.show();
    }

    private List<Camera2> getStoredCameras() {
        return CameraListTask.getCameraList(getActivity());
    }

    public void loadCameras() {
        // One fetch at a time. Every callback clears the flag, but each one returns first when the
        // activity is inactive, and then the flag stays set.
        if (loading) return;

        if (Utils.activityIsActive(getActivity())) {
            ((BaseActivity) getActivity()).refreshIfVisible();
        }

        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(true);

        // Set before the task starts, so a refresh gesture arriving meanwhile returns at the guard
        // above.
        loading = true;
        BreadcrumbLogger.addBreadcrumbWithDetail("MyCamerasFragment", "load cameras");

        new CameraListTask(getActivity(), new CameraListListener() {
            @Override
            public void onUnauthorized() {
                if (!Utils.activityIsActive(getActivity())) return;

                BreadcrumbLogger.addBreadcrumbWithDetail("MyCamerasFragment", "load cameras unauthorized");

                loading = false;
                ((BaseActivity) getActivity()).handleUnauthorized();
            }

            @Override
            public void onFallbackLoaded(List<Camera2> list) {
                if (!Utils.activityIsActive(getActivity())) return;

                BreadcrumbLogger.addBreadcrumbWithDetail("MyCamerasFragment", "error loading cameras");

                // A fallback list still counts as a failed load: the sync message shows, then the
                // list.
                showError();
                showCameras(list, true);
                stopRefreshing();
                loading = false;
            }

            @Override
            public void onError(int errorCode) {
                if (!Utils.activityIsActive(getActivity())) return;

                BreadcrumbLogger.addBreadcrumbWithDetail("MyCamerasFragment", "not has cameras");

                // Shows the stored list again through showCameras, which also stops the spinner;
                // the next stopRefreshing repeats that.
                reloadStoredCameras();
                stopRefreshing();
                loading = false;
            }

            @Override
            public void onCamerasLoaded(List<Camera2> list) {
                if (!Utils.activityIsActive(getActivity())) return;

                BreadcrumbLogger.addBreadcrumbWithDetail("MyCamerasFragment", "load cameras from backend");
                // forceRefresh true makes showCameras stop the spinner.
                showCameras(list, true);
                loading = false;
            }
        }
        ).execute();
    }

    public void showStoredCameras() {
        showCameras(CameraListTask.getCameraList(getActivity()), true);
    }
}
