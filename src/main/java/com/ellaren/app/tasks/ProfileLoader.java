/*
 * Loads the dashboards from the server and hands the sections parsed by
 * CameraParser.parseDashboardSections to the listener as groups. Unauthorized errors go to
 * onUnauthorized, and any other server error or failure to start the request goes to onError.
 * Nothing is reported when there is no listener.
 */
package com.ellaren.app.tasks;

import android.app.Activity;

import com.ellaren.control.callback.ProfileListener;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.DashboardService;
import com.ellaren.network.ControllerClient.ResponseCallback;
import com.ellaren.util.CameraParser;

public class ProfileLoader {

    private ProfileListener listener;
    private Activity activity;

    public ProfileLoader(Activity activity, ProfileListener listener){
        this.activity = activity;
        this.listener = listener;
    }

    public void loadProfile() {
        try {

            DashboardService.getDashboards(activity, new ResponseCallback() {
                @Override
                public void onError(Object response) {
                    if (listener == null) return;
                    if (Utils.isUnauthorized(response)) {
                        listener.onUnauthorized();
                    } else {
                        listener.onError();
                    }
                }

                @Override
                public void onSuccess(Object response) {
                    if (listener != null){
                        // Parsing runs only when a listener is present.
                        listener.onGroupsLoaded(CameraParser.parseDashboardSections(response, activity));
                    }
                }
            });

        } catch (Exception e){
            if (listener != null){
                listener.onError();
            }
        }
    }

}
