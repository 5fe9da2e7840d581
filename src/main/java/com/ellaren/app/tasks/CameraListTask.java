/*
 * Builds the camera list shown to the user in header-and-rows sections, either after a server load
 * or from what the local database already holds. doInBackground checks for a stored user and then
 * starts a SessionInitializer. When that reports cameras loaded, loadMyCameras fetches the
 * dashboard; CameraParser.parseDashboard must return non-null before buildCameraList reads the
 * sections from the database. Server or parsing failures lead to notifyFallback, which rebuilds
 * the list from the local data as it stands. Every notify method drops its result when there is no
 * listener or the activity is inactive, and otherwise posts to the UI thread.
 */
package com.ellaren.app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.auth.CameraBrand;
import com.ellaren.database.CameraDao;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.Camera2;
import com.ellaren.model.User;
import com.ellaren.control.callback.CameraListener;
import com.ellaren.chat.service.SessionInitializer;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.MyCamerasService;
import com.ellaren.grupoft.R;
import com.ellaren.network.ControllerClient.ResponseCallback;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.CameraParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import app.db.Dao.Comparison;

public class CameraListTask extends AsyncTask<Object, Void, Void> {

    /**
     * May be null, as in createPlaceholderList, in which case every notify method returns without
     * doing anything.
     */
    private CameraListListener listener;
    private Activity activity;

    public CameraListTask(Activity activity, CameraListListener listener){
        this.activity = activity;
        this.listener = listener;
    }

    // Adds a header followed by the given number of loading placeholders
    private void addSection(List<Camera2> cameras, String title, int size) {
        Camera2 section = new Camera2();
        section.setHeader(title);
        cameras.add(section);
        // One placeholder object is added size times, so all placeholder rows in a section share
        // one instance. With a size of 3 the section has 4 entries.
        Camera2 camera = new Camera2();
        camera.setLoadingCamera(true);
        camera.setShared(false);
        camera.setOwner(true);
        for (int i = 0; i < size; i++) {
            cameras.add(camera);
        }
    }

    /**
     * Returns the same list as buildCameraList; notifyFallback calls it under this name.
     */
    public static List<Camera2> getCameraList(Activity activity) {
        return buildCameraList(activity);
    }

    /**
     * A listener-less instance is created only to reach createPlaceholders, which needs the
     * activity for its strings and the feature check.
     */
    public static List<Camera2> createPlaceholderList(Activity activity){
        return (new CameraListTask(activity, null)).createPlaceholders();
    }

    private void loadMyCameras(){
        try {
            BreadcrumbLogger.logOnly("GetMyCameraAsyncTask loadMyCameras");
            // Unauthorized errors end in onUnauthorized. Any other error shows the fallback list
            // built from local data.
            MyCamerasService.getMyCameras(activity, new ResponseCallback() {
                        @Override
                        public void onError(Object response) {
                            if (Utils.isUnauthorized(response)) {
                                notifyUnauthorized();
                            } else {
                                notifyFallback();
                            }
                        }

                        @Override
                        public void onSuccess(Object response) {
                            try {
                                JsonNode dashboard = (JsonNode) response;
                                // A null parse result or an empty rebuilt list both fall through
                                // to the no_cameras error rather than the fallback.
                                if (CameraParser.parseDashboard(activity, dashboard) != null) {
                                    List<Camera2> list = buildCameraList(activity);
                                    if (list != null && !list.isEmpty()) {
                                        notifyCamerasLoaded(list);
                                        return;
                                    }
                                }
                                notifyError(R.string.no_cameras);
                            } catch (Exception e) {
                                // Exceptions while parsing or building show the locally stored
                                // list instead of reporting an error.
                                BreadcrumbLogger.logException(e);
                                notifyFallback();
                            }
                        }
                    }
            );
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
            notifyFallback();
        }
    }

    // Builds the sectioned list from the local database: smart cameras, own or shared cameras, public cameras
    public static List<Camera2> buildCameraList(Activity activity) {
        List<Camera2> list = new ArrayList<>();
        try {
            // An inactive activity yields an empty list, which loadMyCameras treats as having no
            // cameras.
            if (!Utils.activityIsActive(activity)){
                return list;
            }
            Object[] activeFactories = new Object[] { CameraBrand.INTELBRAS.toString(), CameraBrand.ZOWEE.toString() };
            List<Camera2> smartCameras = CameraDao.getCameras(activity, new String[] { "factory", "factory" }, activeFactories);
            List<Camera2> publicCameras = CameraDao.getCameras(activity, new String[]{ "public_camera" }, new Object[]{ true });
            // The field, value and comparison arrays each hold five entries in matching order.
            // Their two factory entries use the same brand values as the smartCameras query.
            List<Camera2> myCameras = CameraDao.getCamerasByFilter(activity,
                            new String[]{ "isShared", "is_owner", "public_camera", "factory", "factory" },
                            new Object[]{ true, true, true, CameraBrand.INTELBRAS.toString(), CameraBrand.ZOWEE.toString() },
                            new Comparison[]{ Comparison.OREQUALS, Comparison.OREQUALS, Comparison.NOTEQUALS, Comparison.NOTEQUALS, Comparison.NOTEQUALS }
            );
            // A header is added only when its query returned rows, so the list has between zero
            // and three headers. For example, two smart cameras and nothing else give three
            // entries: one header and two cameras.
            if (!smartCameras.isEmpty()) {
                Camera2 smart = new Camera2();
                smart.setHeader(activity.getString(R.string.text_smart_cam));
                BreadcrumbLogger.logOnly("zowee smartCameras: " + smartCameras.size());
                list.add(smart);
                list.addAll(smartCameras);
                // Clearing after addAll leaves the entries already copied into list untouched.
                smartCameras.clear();
            }
            if (!myCameras.isEmpty()) {
                Camera2 mine = new Camera2();
                mine.setHeader(activity.getString(R.string.text_my_cameras));
                list.add(mine);
                list.addAll(myCameras);
            }
            if (!publicCameras.isEmpty()) {
                Camera2 pub = new Camera2();
                pub.setHeader(activity.getString(R.string.text_public_cameras));
                list.add(pub);
                list.addAll(publicCameras);
            }
        } catch (Exception e){
            // A failing query stops the remaining sections, but whatever was added before it is
            // still returned.
            BreadcrumbLogger.logException(e);
        }

        return list;
    }

    /**
     * The listener and activity checks run on the calling thread before posting; the listener call
     * itself runs on the UI thread.
     */
    private void notifyCamerasLoaded(final List<Camera2> cameras) {
        if (listener == null) return;
        if (!Utils.activityIsActive(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onCamerasLoaded(cameras);
            }
        });
    }

    private void notifyError(final int message) {
        if (listener == null) return;
        if (!Utils.activityIsActive(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(message);
            }
        });
    }

    private void notifyFallback() {
        if (listener == null) return;
        if (!Utils.activityIsActive(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fallback list is built inside the posted runnable, so its database reads
                // happen on the UI thread.
                listener.onFallbackLoaded(getCameraList(activity));
            }
        });
    }

    /**
     * Deletes every locally stored camera, which buildCameraList reads its sections from.
     */
    public static void resetCameras(Activity activity) {
        CameraDao.removeAllCameras(activity);
    }

    private void notifyUnauthorized() {
        if (listener == null) return;
        if (!Utils.activityIsActive(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onUnauthorized();
            }
        });
    }

    @Override
    protected Void doInBackground(Object... params) {
        try {
            User user = UserDao.getUser(activity);
            if (user == null) {
                // Without a stored user the session setup is skipped, and the listener gets the
                // cannot_see_cameras message.
                notifyError(R.string.cannot_see_cameras);
                return null;
            }
            BreadcrumbLogger.logOnly("GetMyCameraAsyncTask zowee, getEasycam");
            // The cameras are loaded once the session has been set up
            new SessionInitializer(activity, new CameraListener() {
                        @Override
                        public void onUnauthorized() {
                            notifyUnauthorized();
                        }

                        @Override
                        public void onLoadFailed(String msg) {
                            BreadcrumbLogger.logOnly("GetMyCameraAsyncTask" + "zowee error");
                            notifyFallback();
                        }

                        @Override
                        public void onCamerasLoaded() {
                            BreadcrumbLogger.logOnly("GetMyCameraAsyncTask" + "zowee success");
                            loadMyCameras();
                        }
                    }
            );
        } catch (Exception e){
            BreadcrumbLogger.logException(e);
            notifyFallback();
        }
        return null;
    }

    /**
     * With the feature flag on there are three sections, each one header plus three placeholders,
     * for 12 entries; otherwise there are 8.
     */
    public List<Camera2> createPlaceholders(){
        List<Camera2> cameraList = new ArrayList<>();
        if (WhitelabelDao.hasFeatureX(activity)){
            addSection(cameraList, activity.getString(R.string.text_smart_cam), 3);
        }
        addSection(cameraList, activity.getString(R.string.text_my_cameras), 3);
        addSection(cameraList, activity.getString(R.string.text_public_cameras), 3);
        return cameraList;
    }

}
