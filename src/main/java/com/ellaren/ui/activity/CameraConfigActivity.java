/*
 * Lets the user edit which push notifications a camera sends. onCreate reads the camera id and
 * name from the intent and starts a SettingsLoadTask. Its onSettingsLoaded reply stores the
 * PushSettings and builds the toggle rows, while onError shows a toast. Toggle taps only update
 * boolean fields that hold pending edits; config keeps the loaded values until save copies the
 * fields into it and sends it through a second task. Cancel re-reads config to put the rows back,
 * so it depends on a load having completed.
 */
package com.ellaren.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaren.chat.service.SettingsLoadTask;
import com.ellaren.control.callback.ConfigCallback;
import com.ellaren.control.callback.ConfigItemListener;
import com.ellaren.core.view.Utils;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.grupoft.R;
import com.ellaren.model.CameraSetting;
import com.ellaren.model.PushSettings;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;

import org.parceler.Parcels;

public class CameraConfigActivity extends BaseSpringActivity implements ConfigCallback {

    /**
     * Camera whose settings are loaded and saved; the same id goes to both task runs.
     */
    private int cameraId;
    private String cameraName;
    private ImageView cancelButton;
    private TextView saveButton;
    /**
     * Settings delivered by the load task. It stays null until onSettingsLoaded, and cancel
     * restores the rows from it.
     */
    private PushSettings config;
    private AnalyticsTracker analytics;
    // toggle settings
    private boolean globalSwitch;
    private boolean movementSwitch;
    private boolean statusSwitch;
    private boolean panicSwitch;
    private boolean neuralSwitch;

    /**
     * Copies the flags from config into the switch fields. config must already be set, or this
     * throws a NullPointerException.
     */
    private void loadSwitchStates() {
        globalSwitch = config.isPushAllEnable();
        movementSwitch = config.isPushMovement();
        statusSwitch = config.isPushStatus();
        panicSwitch = config.isPushPanic();
        neuralSwitch = config.isPushNeural();
    }

    @Override public void onError(Object o) {
        BreadcrumbLogger.addBreadcrumb("CameraConfigActivity error loading:" + Utils.getMessageString(o));
        // Posts the toast to the main thread, so it works whichever thread the task reports from.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Toast.makeText(CameraConfigActivity.this, R.string.error_title,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override protected int getRecyclerViewId() {
        return R.id.recycler_config;
    }

    /**
     * Runs from onSettingsLoaded, never from onCreate, because config is null until the load task
     * calls back.
     */
    @Override protected void setupRecyclerView() {
        super.setupRecyclerView();
        loadSwitchStates();
        // Row ids 1 to 5 are the values onToggleChanged and setToggleChecked switch on. The global
        // row gets only its own state, while each other row also gets globalSwitch.
        toggles.add(new CameraSetting(1,
                getResources().getString(R.string.push_all_enable),
                globalSwitch, true));
        toggles.add(new CameraSetting(2,
                getResources().getString(R.string.push_movement), movementSwitch,
                globalSwitch, true));
        toggles.add(new CameraSetting(3,
                getResources().getString(R.string.push_status), statusSwitch,
                globalSwitch, true));
        // The panic row exists only with a custom theme. Without one, the panic flag is cleared in
        // config, and cancel also skips row 4.
        if (WhitelabelDao.hasCustomTheme(this)) {
            toggles.add(new CameraSetting(4,
                    getResources().getString(R.string.push_panic), panicSwitch,
                    globalSwitch, true));
        } else {
            config.setPushPanic(false);
        }
        toggles.add(new CameraSetting(5,
                getResources().getString(R.string.push_neural), neuralSwitch,
                globalSwitch, true));
    }

    @Override public void onUnauthorized() {
        redirectOnUnauthorized();
    }

    @Override protected int getTranslateViewId() {
        return R.id.container_editor;
    }

    @Override protected int getTitleViewId() {
        return R.id.icon_title;
    }

    @Override protected int getToolbarViewId() {
        return R.id.toolbar;
    }

    @Override protected String getHeaderText() {
        return cameraName;
    }

    @Override protected ConfigItemListener getToggleConfig() {
        return new ConfigItemListener() {
            // Every tap restarts the spring first, then records the new state in the matching
            // field. config itself is not touched until save.
            @Override public void onToggleChanged(CameraSetting toggle) {
                resetSpring();
                switch (toggle.getCameraId()) {
                    case 1:
                        analytics.logTap("camNotifications_global_switch");
                        // Passes the new master value together with the master's id 1. This runs
                        // before globalSwitch is reassigned.
                        setOthersChecked(toggle.isSelected(), 1);// update others
                        globalSwitch = toggle.isSelected();
                        break;
                    case 2:
                        analytics.logTap("camNotifications_movement_switch");
                        movementSwitch = toggle.isSelected();
                        break;
                    case 3:
                        analytics.logTap("camNotifications_status_switch");
                        statusSwitch = toggle.isSelected();
                        break;
                    case 5:
                        analytics.logTap("camNotifications_neural_switch");
                        neuralSwitch = toggle.isSelected();
                        break;
                    case 4:
                        analytics.logTap("camNotifications_panic_switch");
                        panicSwitch = toggle.isSelected();
                        break;
                }
            }

            // Row clicks are ignored; only toggle changes are handled.
            @Override public void onItemClick(CameraSetting toggle) {
            }
        };
    }

    @Override public void setToggleChecked(int id, boolean value) {
        // Does nothing when the activity is no longer active, when the adapter is not built yet
        // (as before settings load), or when no item matches the id.
        if(checkActivityActive("updateToogle")) {
            if (adapter != null) {
                CameraSetting item = adapter.getItem(id);
                if (item != null) {
                    item.setSelected(value);
                }
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        BreadcrumbLogger.addBreadcrumb("CameraConfigActivity created");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        analytics = new AnalyticsTracker(this);
        analytics.logAccess("camNotifications_access");
        cancelButton = (ImageView) findViewById(R.id.cancel_editor);
        saveButton = (TextView) findViewById(R.id.save);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onCancelClick();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onSaveClick();
            }
        });
        //get camera info via parcel
        cameraId = Parcels.unwrap(getIntent().getParcelableExtra("camera_id"));
        cameraName = Parcels.unwrap(getIntent().getParcelableExtra("camera_name"));
        boolean isOwner = Parcels.unwrap(getIntent().getParcelableExtra("camera_owner"));
        // Below Android O the screen is locked to portrait; newer versions keep the default
        // orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The same task with only the id loads settings; with a config as well it saves them,
        // answering through onSettingsLoaded or onSettingsUpdated.
        new SettingsLoadTask(this, this).execute(cameraId);
        // Tints the status bar from the whitelabel data.
        ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));
    }

    @Override public void onSettingsLoaded(PushSettings c) {
        BreadcrumbLogger.addBreadcrumb("CameraConfigActivity configs loaded");
        // config must be stored before setupRecyclerView, because building the rows reads it.
        this.config = c;
        setupRecyclerView();
    }

    /**
     * The returned settings are not read back, since config already holds what was sent. Only the
     * spring is hidden.
     */
    @Override public void onSettingsUpdated(PushSettings c) {
        BreadcrumbLogger.addBreadcrumb("CameraConfigActivity save configurations");
        hideSpring();
    }

    void onCancelClick() {
        BreadcrumbLogger.addBreadcrumb("CameraConfigActivity click cancel editor");
        // Re-reading from config throws away unsaved taps, because toggles only changed the
        // fields.
        loadSwitchStates(); // recover settings
        setToggleChecked(1, globalSwitch);
        setToggleChecked(2, movementSwitch);
        setToggleChecked(3, statusSwitch);
        setToggleChecked(5, neuralSwitch);
        // Row 4 is reset only when it exists, which matches the condition in setupRecyclerView.
        if (WhitelabelDao.hasCustomTheme(this)) {
            setToggleChecked(4, panicSwitch);
        }
        // update others
        setOthersChecked(globalSwitch, 1);
        notifyDataChanged();
        hideSpring();
    }

    void onSaveClick() {
        BreadcrumbLogger.addBreadcrumb("CameraConfigActivity click save editor");
        // Writes the pending edits into config before sending. The reply arrives at
        // onSettingsUpdated or onError.
        config.setPushAllEnable(globalSwitch);
        config.setPushMovement(movementSwitch);
        config.setPushStatus(statusSwitch);
        config.setPushPanic(panicSwitch);
        config.setPushNeural(neuralSwitch);
        new SettingsLoadTask(this, this)
                .execute(cameraId, config);
    }
}
