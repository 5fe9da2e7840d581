/*
 * Edits the user's push notification switches in a settings list provided by BaseSpringActivity.
 * loadSwitchStates copies six flags from the stored User into fields. setupRecyclerView turns them
 * into CameraSetting rows with ids 1 to 6, and the ConfigItemListener writes toggle changes back
 * into the fields. Save sends the six fields plus the user's location flag through
 * UserSettingsUpdater, while cancel and each later resume reset the rows from the user object.
 * Rows 4 and 5 exist only when WhitelabelDao.hasCustomTheme and hasLogo hold, and the global value
 * from row 1 is handed to the other rows.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.app.tasks.UserSettingsUpdater;
import com.ellaren.control.callback.ConfigItemListener;
import com.ellaren.control.callback.SaveListener;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.CameraSetting;
import com.ellaren.model.User;
import com.ellaren.grupoft.R;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;

public class SettingsPushNotificationActivity extends BaseSpringActivity
{

    private AnalyticsTracker analytics;
    private ImageView cancelIcon;
    private TextView saveButton;
    private Button panicButton;
    private User userSettings;
    /**
     * initialized stays false until setupRecyclerView completes, so the first onResume after
     * onCreate does not reload; the other flags are what saveConfiguration sends.
     */
    private boolean initialized = false, globalEnabled, movementEnabled, statusEnabled, panicEnabled,
            chatEnabled, neuralEnabled;


    /**
     * Needs userSettings to be set, and is called both when the rows are built and when they are
     * reset.
     */
    private void loadSwitchStates()
    {
        globalEnabled = userSettings.isPushAllEnable();
        movementEnabled = userSettings.isPushMovement();
        statusEnabled = userSettings.isPushStatus();
        panicEnabled = userSettings.isPushPanic();
        chatEnabled = userSettings.isPushChat();
        neuralEnabled = userSettings.isPushNeural();
    }


    @Override
    public void setupRecyclerView()
    {
        // Base setup runs before any rows are appended to toggles.
        super.setupRecyclerView();
        loadSwitchStates();
        // Ids 1 to 6 are the keys matched in onToggleChanged and used by setToggleChecked, and
        // rows 2 to 6 each also receive the current global value.
        toggles.add(new CameraSetting(1, getResources().getString(R.string.push_all_enable), globalEnabled, true));
        toggles.add(new CameraSetting(2, getResources().getString(R.string.push_movement), movementEnabled, globalEnabled, true));
        toggles.add(new CameraSetting(3, getResources().getString(R.string.push_status), statusEnabled, globalEnabled, true));

        if (WhitelabelDao.hasCustomTheme(this))
        {
            toggles.add(new CameraSetting(4, getResources().getString(R.string.push_panic), panicEnabled, globalEnabled, true));
        }
        else
        {
            // Hiding the panic row clears the flag on this user object, so a later cancel, which
            // reuses the object, loads false; onResume loads a fresh user first.
            userSettings.setPushPanic(false);
        }

        if (WhitelabelDao.hasLogo(this))
        {
            toggles.add(new CameraSetting(5, getResources().getString(R.string.push_chat), chatEnabled, globalEnabled, true));
        }
        else
        {
            userSettings.setPushChat(false);
        }
        toggles.add(new CameraSetting(6, getResources().getString(R.string.push_neural), neuralEnabled, globalEnabled, true));
        // The button is shown only when privacy mode is on, a user exists and its permissions
        // allow a personal panic; short-circuiting skips getPermissions when there is no user.
        panicButton.setVisibility((!WhitelabelDao.hasPrivacyMode(this)
                || userSettings == null
                || !userSettings.getPermissions().isCanSendPersonalPanic()) ? View.GONE : View.VISIBLE);
        // From here on, onResume reloads the user and resets the rows.
        initialized = true;
    }

    @Override
    protected int getTranslateViewId()
    {
        return R.id.container_editor;
    }

    @Override
    protected ConfigItemListener getToggleConfig()
    {
        return new ConfigItemListener()
        {
            @Override
            public void onToggleChanged(CameraSetting cameraSetting)
            {

                resetSpring();
                switch (cameraSetting.getCameraId())
                {
                    case 1:
                        analytics.logTap("notifications_global_switch");
                        globalEnabled = cameraSetting.isSelected();
                        // Turning the global switch passes its new value to setOthersChecked with
                        // id 1, the same call restoreToggles makes.
                        setOthersChecked(globalEnabled, 1);
                        break;
                    case 2:
                        analytics.logTap("notifications_movement_switch");
                        movementEnabled = cameraSetting.isSelected();
                        break;
                    case 3:
                        analytics.logTap("notifications_status_switch");
                        statusEnabled = cameraSetting.isSelected();
                        break;
                    case 4:
                        analytics.logTap("notifications_panic_switch");
                        panicEnabled = cameraSetting.isSelected();
                        break;
                    case 5:
                        analytics.logTap("notifications_chat_switch");
                        chatEnabled = cameraSetting.isSelected();
                        break;
                    case 6:
                        analytics.logTap("notifications_neural_switch");
                        neuralEnabled = cameraSetting.isSelected();
                        break;
                }
            }

            @Override
            public void onItemClick(CameraSetting cameraSetting)
            {

            }
        };
    }

    @Override
    protected int getRecyclerViewId()
    {
        return R.id.recycler_config;
    }

    @Override
    protected String getHeaderText()
    {
        return getResources().getString(R.string.notification);
    }

    @Override
    protected int getTitleViewId()
    {
        return R.id.icon_title;
    }

    @Override
    protected int getToolbarViewId()
    {
        return R.id.toolbar;
    }

    @Override
    public void setToggleChecked(int id, boolean isChecked)
    {
        // Skipped while the activity is not active or the adapter is not yet set, and an id with
        // no matching item is ignored; only the item model changes until notifyDataChanged runs.
        if(!checkActivityActive("updateToogle"))
            return;
        if(adapter == null)
            return;
        CameraSetting cameraFeature = adapter.getItem(id);
        if (cameraFeature != null)
        {
            cameraFeature.setSelected(isChecked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        BreadcrumbLogger.addBreadcrumb("SettingsPushNotificationActivity created");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        analytics = new AnalyticsTracker(this);
        analytics.logAccess("notifications_access");
        // Loaded before setupRecyclerView, which reads it through loadSwitchStates.
        userSettings = UserDao.getUser(this);
        cancelIcon = findViewById(R.id.cancel_editor);
        saveButton = findViewById(R.id.save);
        panicButton = findViewById(R.id.btn_personal_panic);

        cancelIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                restoreToggles();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveConfiguration();
            }
        });
        panicButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Repeated presses are dropped while the click block is active; the block is
                // handed to clickButtonReleased with 1000 right after the screen is started.
                if (Utils.isClickBlocked("SettingsPushNotification"))
                    return;

                startActivityForResult(new Intent(SettingsPushNotificationActivity.this, ConfigurationActivity.class), 2);
                Utils.clickButtonReleased(1000, "SettingsPushNotification");
            }
        });

        // Runs after panicButton is found, because setupRecyclerView sets its visibility.
        setupRecyclerView();
        ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));
        // Portrait is locked only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume()
    {
        // Later resumes reread the user from UserDao so that the rows match what is stored.
        if (initialized)
        {
            userSettings = UserDao.getUser(this);
            restoreToggles();
        }
        super.onResume();
    }

    /**
     * Discards unsaved edits by reloading the fields from userSettings and pushing each into its
     * row.
     */
    void restoreToggles()
    {
        loadSwitchStates();
        setToggleChecked(1, globalEnabled);
        setToggleChecked(2, movementEnabled);
        setToggleChecked(3, statusEnabled);
        setToggleChecked(6, neuralEnabled);

        // Rows 4 and 5 are set under the same conditions that created them.
        if (WhitelabelDao.hasCustomTheme(this))
        {
            setToggleChecked(4, panicEnabled);
        }

        if (WhitelabelDao.hasLogo(this))
        {
            setToggleChecked(5, chatEnabled);
        }

        // The global value is passed on again before the list is refreshed.
        setOthersChecked(globalEnabled, 1);
        notifyDataChanged();
        hideSpring();
    }

    void saveConfiguration()
    {
        BreadcrumbLogger.addBreadcrumb("SettingsPushNotificationActivity save configuration");
        showLoadingDialog();
        // The loading dialog is shown before the request, and the base class's success and failure
        // handlers finish the flow; the values sent are the fields, not the flags on userSettings.
        new UserSettingsUpdater(this, new SaveListener()
        {
            @Override
            public void onUnauthorized()
            {
                redirectOnUnauthorized();
            }

            @Override
            public void onError()
            {
                onUpdateConfigFailed("SettingsPushNotificationActivity");
            }

            @Override
            public void onNotPermitted()
            {
                onUpdateConfigFailed("SettingsPushNotificationActivity");
            }

            @Override
            public void onSuccess(User use)
            {
                onUpdateConfigSucceeded("SettingsPushNotificationActivity");
            }
        }).updateSettings(globalEnabled, movementEnabled, statusEnabled, panicEnabled,
                chatEnabled, neuralEnabled, userSettings.isAllowSendLocation());
    }
}
