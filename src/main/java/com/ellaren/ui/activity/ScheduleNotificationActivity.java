/*
 * Opens for the camera id passed in the intent extra named by cameraIdExtra, sets the toolbar
 * title and status bar colour, and asks ScheduleLoader to load that camera's schedule. Load
 * results come back through presenterCallback, and the home button closes the screen through
 * onBackPressed.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ellaren.auth.ScheduleLoader;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.MotionDetectionAreaDto;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;

import java.util.List;

public class ScheduleNotificationActivity extends WhitelabelActivity
{
    private ScheduleLoader presenter;


    /**
     * Defaults to 0 when the intent has no extra under cameraIdExtra, and is passed unchanged to
     * loadSchedule.
     */
    private int cameraId;
    /**
     * Public so that callers can build the intent with the same extra key.
     */
    public static String cameraIdExtra = "idCamera";

    private ScheduleLoader.ScheduleCallback presenterCallback = new ScheduleLoader.ScheduleCallback()
    {
        @Override
        public void onUnauthorized()
        {
            // An unauthorized load redirects away from this screen; no permission and error leave
            // the screen as it is.
            redirectOnUnauthorized();
        }

        @Override
        public void onNoPermission()
        {

        }

        @Override
        public void onError( Object object )
        {

        }

        @Override
        public void onScheduleLoaded( List<MotionDetectionAreaDto> schedule )
        {
            schedule.isEmpty();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_notification);
        // The loader is bound to presenterCallback here, before loadSchedule is called at the end
        // of onCreate.
        presenter = new ScheduleLoader(this, presenterCallback);

        Intent intent = getIntent();
        cameraId = intent.getIntExtra(cameraIdExtra, 0);


        setActionBarTitleRes(R.string.label_add_camera);
        refreshToolbar(true);
        ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));
        presenter.loadSchedule(cameraId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       int id = item.getItemId();

        if(id == android.R.id.home)
        {
            // The breadcrumb is recorded before the back navigation starts.
            BreadcrumbLogger.addBreadcrumb("ScheduleNotificationActivity Closed by menu");
            onBackPressed();
            // Returning true marks the home press as handled, so super does not also process it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void btnConfirm(View view)
    {

    }


}
