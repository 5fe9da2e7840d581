/*
 * Runs the user account settings screen: a RecyclerView of settings rows, a sliding editor panel
 * for name and phone, and a password change flow. loadConfig builds the rows from string arrays
 * and the stored user, and the UserEditAdapter receives the activity as its SettingsListener. One
 * lazily created rebound spring drives the panel, where 0 means hidden and 1 means shown;
 * showEditor stores the edited values and animates toward 1, and hideEditor animates back toward
 * 0. Save and password requests go to updater tasks, whose callbacks refresh the list and then
 * post the toast and loading-dialog dismissal to the UI thread.
 */
package com.ellaren.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.GlideApp;
import com.ellaren.control.callback.PasswordChangeListener;
import com.ellaren.control.callback.SaveListener;
import com.ellaren.control.callback.SettingsListener;
import com.ellaren.dialogs.ChangePasswordDialog;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.ConfigHeader;
import com.ellaren.model.ConfigItem;
import com.ellaren.model.ConfigUserItem;
import com.ellaren.model.User;
import com.ellaren.app.tasks.UserProfileUpdater;
import com.ellaren.app.tasks.UserSettingsUpdater;
import com.ellaren.grupoft.R;
import com.ellaren.ui.adapter.UserEditAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ConfigLineDecoration;
import com.ellaren.util.LinearLayoutManagers;
import com.ellaren.util.ViewUtils;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import java.util.ArrayList;

import app.holder.item.HolderItem;

public class SettingsUser extends WhitelabelActivity implements SettingsListener {
    /**
     * Values from the last showEditor call; saveEdition sends exactly these to the server.
     */
    private String firstName, lastName, phone;
    /**
     * The user row inside items, or null when no user is stored; onUserUpdated finds it with
     * indexOf, so it must stay the instance held in the list.
     */
    private ConfigUserItem userItem;
    /**
     * Created by getSpring on first use; read and write it only through that method.
     */
    private Spring spring;
    private ArrayList<HolderItem> items;
    private AnalyticsTracker tracker;
    private Toolbar toolbar;
    /**
     * Pixel offset of the editor panel when the spring is at 0, i.e. fully hidden.
     */
    private int toolbarHeight;
    private RecyclerView recyclerView;
    private FrameLayout editorContainer;
    private TextView iconTitle, saveButton;
    private ImageView cancelEditor;

    /**
     * showEditor and hideEditor compare this with exactly 0 and 1, so they act only once the
     * spring has settled at an end value.
     */
    private double getSpringValue() {
        return getSpring().getCurrentValue();
    }

    /**
     * Only redraws the rows and hides the panel; the stored name and phone stay until the next
     * showEditor overwrites them.
     */
    private void cancelEdition() {
        if (!isActivityActive())
            return;
        Utils.MyNotifyDataSetChanged(this, recyclerView);
        BreadcrumbLogger.log("SettingsUser edition canceled");
        hideEditor();
    }

    private void saveEdition() {
        BreadcrumbLogger.log("SettingsUser edition saved");
        showLoadingDialog();
        // onError and onNotPermitted share one failure path, while onUnauthorized redirects
        // instead.
        new UserSettingsUpdater(this, new SaveListener() {
            @Override
            public void onUnauthorized() {
                BreadcrumbLogger.log("SettingsUser unauthorized");
                redirectOnUnauthorized();
            }

            @Override
            public void onError() {
                onUpdateUserFailed();
            }

            @Override
            public void onNotPermitted() {
                onUpdateUserFailed();
            }

            @Override
            public void onSuccess(User user) {
                onUserUpdated(user);
            }
        }).updateProfile(firstName, lastName, phone);
    }

    private void showToast(int resourceID) {
        Toast.makeText(this, resourceID, Toast.LENGTH_SHORT).show();
    }

    private Spring getSpring() {
        if (spring == null) {
            // Bounciness 0 gives motion without overshoot, and speed 20 sets how fast it settles.
            spring = SpringSystem.create().createSpring().setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 20));
        }
        return spring;
    }

    public void onUpdateUserFailed() {
        if (!isActivityActive())
            return;
        Utils.MyNotifyDataSetChanged(this, recyclerView);
        BreadcrumbLogger.log("SettingsUser update user failed");
        // Toast and dialog work is posted to the UI thread because the updater callback may arrive
        // on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.error_update_user);
                dismissLoadingDialog();
            }
        });
    }

    public void onPasswordUpdateFailed(final String code) {
        if (!isActivityActive())
            return;
        Utils.MyNotifyDataSetChanged(this, recyclerView);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the wrong-current-password code gets its own message; every other code
                // shows the generic password error.
                Integer message = code.equals("PROFILE_CHANGE_PASSWORD_ERROR_WRONG_PASS") ? R.string.invalid_actual_password : R.string.error_password_updated;
                showToast(message);
                dismissLoadingDialog();
            }
        });
    }

    public void onPasswordUpdated() {
        // Logged before the activity check, so the breadcrumb is recorded even when the screen is
        // gone.
        BreadcrumbLogger.log("SettingsUser password update");
        if (!isActivityActive())
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.password_updated);
                dismissLoadingDialog();
                hideEditor();
            }
        });
    }

    public void onUserUpdated(User user) {
        if (!isActivityActive())
            return;
        // A null user skips the row update, but the list is still refreshed and the success toast
        // is still shown.
        if (user != null) {
            // indexOf returns -1 when no user row was built, for example when no user was stored
            // while loadConfig ran; the row is then left unchanged.
            int index = items.indexOf(userItem);
            if (index != -1) {
                userItem.setUser(user);
                items.set(index, userItem);
            }
        }
        Utils.MyNotifyDataSetChanged(this, recyclerView);
        BreadcrumbLogger.log("SettingsUser update user");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                hideEditor();
                showToast(R.string.updated_user);
            }
        });
    }

    @Override
    public void openChangePassword() {
        tracker.logTap("accSetting_change_pwd");
        ChangePasswordDialog dialog = new ChangePasswordDialog();
        dialog.show(getSupportFragmentManager(), ChangePasswordDialog.class.getName());
    }

    /**
     * Rebuilds the rows from scratch. With a stored user the list becomes five entries: header
     * headers[0], the user row, a blank header, ConfigItem 1 with contents[1] and flag true, and a
     * blank header. Without a user it holds only ConfigItem 1 with contents[2] and flag false.
     */
    public void loadConfig() {

        if (!Utils.activityIsActive(this))
            return;
        this.items = new ArrayList<>();

        try {
            String[] contents = getResources().getStringArray(R.array.config);
            String[] headers = getResources().getStringArray(R.array.headers);

            User user = UserDao.getUser(this);
            boolean isUser = user != null;

            if (isUser) {
                this.userItem = new ConfigUserItem();
                this.userItem.setUser(user);
                this.items.add(new ConfigHeader(headers[0]));
                this.items.add(this.userItem);
                this.items.add(new ConfigHeader());
            }
            this.items.add(new ConfigItem(1, isUser ? contents[1] : contents[2], R.mipmap.ic_arrow, isUser));
            if (isUser) {
                this.items.add(new ConfigHeader());
            }

        } catch (Exception e) {
            BreadcrumbLogger.logExceptionWithMessage(e, "GetConfigService");
        }
        Utils.MyNotifyDataSetChanged(this, recyclerView);
    }

    public void changePassword(String currentPwd, String newPwd) {
        showLoadingDialog();
        tracker.logTap("passChange_change_tap");

        // The updater is given the current and new password; every callback funnels into one of
        // this activity's password handlers.
        new UserProfileUpdater(this, new PasswordChangeListener() {
            @Override
            public void onUnauthorized() {
                redirectOnUnauthorized();
            }

            @Override
            public void onError(String code) {
                onPasswordUpdateFailed(code);
            }

            @Override
            public void onSuccess() {
                onPasswordUpdated();
            }
        }).updateUser(currentPwd, newPwd);
    }

    @Override
    public void hideEditor() {
        // Calls made mid-animation are ignored; from the fully shown state the spring is pinned at
        // 1 and sent toward 0.
        if (getSpringValue() == 1) {
            getSpring().setCurrentValue(1).setEndValue(0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getSpring().addListener(springListener);
    }

    @Override
    public void onBackPressed() {
        BreadcrumbLogger.log("SettingsUser onbackpressed");
        // Back press and the toolbar home button both end the screen with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        BreadcrumbLogger.log("SettingsUser created");
        super.onCreate(bundle);
        setContentView(R.layout.activity_config);

        tracker = new AnalyticsTracker(this);
        tracker.logAccess("accSetting_access");
        toolbar = findViewById(R.id.toolbar);
        iconTitle = findViewById(R.id.icon_title);
        recyclerView = findViewById(R.id.recycler_config);
        editorContainer = findViewById(R.id.container_editor);
        cancelEditor = findViewById(R.id.cancel_editor);
        saveButton = findViewById(R.id.save);
        cancelEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelEdition();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEdition();
            }
        });
        ViewUtils.setupToolbar(this, toolbar);
        ViewUtils.setTextOrHide(iconTitle, getResources().getString(R.string.user_account), ContextCompat.getColor(this, R.color.white));
        LinearLayoutManagers.createLinearManager(this, recyclerView);
        // Used by springListener as the panel offset for the hidden state.
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height_inverted);
        recyclerView.addItemDecoration(new ConfigLineDecoration(getResources()));
        try {
            // A whitelabel the shape helper rejects with IllegalArgumentException is logged, and
            // the toolbar keeps its default look.
            Utils.setShape(toolbar, WhitelabelDao.getWhitelabel(this));
        } catch (IllegalArgumentException e) {
            BreadcrumbLogger.logError(e);
        }
        ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));
        // Rows must exist before the adapter is created below, since the adapter is built from
        // items.
        loadConfig();
        // The adapter is set only when none is attached yet.
        if (recyclerView.getAdapter() == null) {
            UserEditAdapter adapter = new UserEditAdapter(items, GlideApp.with(this), this);
            recyclerView.setAdapter(adapter);

        }

        // Lock to portrait on Android versions before 8.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDetachedFromWindow() {
        getSpring().removeListener(springListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow takes the same path as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void showEditor(String firstName, String lastName, String phone) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        // Same settled-value rule as hideEditor: only a fully hidden panel starts sliding in,
        // although the new values are stored either way.
        if (getSpringValue() == 0) {
            getSpring().setCurrentValue(0).setEndValue(1);
        }
    }

    /**
     * Maps the spring value onto the panel and the toolbar. At 0 the panel is offset by
     * toolbarHeight and the toolbar is fully opaque; at 1 the offset is 0 and the toolbar is
     * transparent; at 0.5 the panel is offset by half of toolbarHeight and the toolbar alpha is
     * 0.5.
     */
    private SimpleSpringListener springListener = new SimpleSpringListener() {
        @Override
        public void onSpringUpdate(Spring spring) {
            super.onSpringUpdate(spring);
            float value = (float) spring.getCurrentValue();
            float translationValue = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, toolbarHeight, 0);
            float iconAlpha = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, 1, 0);
            editorContainer.setTranslationY(translationValue);
            toolbar.setAlpha(iconAlpha);
        }
    };
}
