/*
 * Shows a settings screen as a list of rows. Each row either opens a sub-screen for a result or
 * logs the user out. onCreate inflates the layout, builds the rows through createItemList, applies
 * branding, shows the version label, and shows an update button only when a stored flag says an
 * update exists. Row taps arrive in onSettingsItemClick, which maps the row position to a screen
 * and request code, so that mapping must follow the order in which createItemList adds rows.
 * Logout reports back through logoutListener, which ends the screen with result 1800.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.control.callback.ActionListener;
import com.ellaren.recycler.factory.ConfigAdapterFactory;
import com.ellaren.core.view.Utils;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.ConfigItem;
import com.ellaren.auth.Logout;
import com.ellaren.auth.LogoutListener;
import com.ellaren.app.tasks.AppUpdateChecker;
import com.ellaren.grupoft.R;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ConfigLineDecoration;
import com.ellaren.util.LinearLayoutManagers;
import com.ellaren.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.holder.adapter.GenericAdapter;
import app.holder.factory.AbstractAdapterFactory;
import app.holder.item.HolderItem;

public class ConfigControllerActivity extends WhitelabelActivity implements ActionListener {

    private AnalyticsTracker analytics;


    /**
     * Receives the outcome of the Logout started in onSettingsItemClick, and dismisses the loading
     * dialog that was shown before it.
     */
    private LogoutListener logoutListener = new LogoutListener() {
        @Override
        public void onComplete(final boolean appReloadRequired) {
            // The callback can arrive after this screen is gone, so nothing touches the UI or the
            // result in that case.
            if (!Utils.activityIsActive(ConfigControllerActivity.this)) {
                return;
            }

            BreadcrumbLogger.addBreadcrumb("ConfigControllerActivity Disconnected the application");

            dismissLoadingDialog();

            Toast.makeText(ConfigControllerActivity.this, getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();

            // 1800 tells the caller that the user logged out; onActivityResult checks the same
            // value coming back from sub-screens.
            setResult(1800);
            finish();
        }

        @Override
        public void onFailure() {
            dismissLoadingDialog();

            // On failure the screen stays open, so the user can tap the logout row again.
            Toast.makeText(ConfigControllerActivity.this, R.string.error_title, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Each ConfigItem takes items.size() as its id, so ids equal list positions. The terms row is
     * optional, so the last row sits at position 4 without it and at 5 with it;
     * onSettingsItemClick sends every position it does not match to logout.
     */
    private void createItemList() {
        LinearLayoutManagers.createLinearManager(this, configList) ;
        configList.addItemDecoration(new ConfigLineDecoration(getResources()));

        List<HolderItem> items = new ArrayList<>();
        items.add(new ConfigItem(items.size(), getString(R.string.user_account), R.mipmap.ic_arrow));
        items.add(new ConfigItem(items.size(), getString(R.string.menu_dashboard), R.mipmap.ic_arrow));
        items.add(new ConfigItem(items.size(), getString(R.string.notification), R.mipmap.ic_arrow));
        items.add(new ConfigItem(items.size(), getString(R.string.config), R.mipmap.ic_arrow));

        if (WhitelabelDao.resetFlag(this)) {
            items.add(new ConfigItem(items.size(), getString(R.string.terms_use), R.mipmap.ic_arrow));
        }

        // The last row's label is entry 5 of the config string array, which therefore needs at
        // least six entries or this throws.
        items.add(new ConfigItem(items.size(), getResources().getStringArray(R.array.config)[5], R.mipmap.ic_arrow));

        //cria o adapter
        final RecyclerView.Adapter adapter = new GenericAdapter(
                items, new AbstractAdapterFactory(new ConfigAdapterFactory(this)),
                LayoutInflater.from(this)
        );
        configList.setAdapter(adapter);
    }

    /**
     * Assigned in onCreate before createItemList runs, which configures it and sets its adapter.
     */
    private RecyclerView configList;
    private TextView      version;
    private Button        updateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BreadcrumbLogger.addBreadcrumb("ConfigControllerActivity created");

        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_config);

        analytics = new AnalyticsTracker(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.icon_title);
        // Must be looked up before the createItemList call below, which uses configList.
        configList = (RecyclerView) findViewById(R.id.recycler_config);
        version = (TextView) findViewById(R.id.txt_version);
        updateButton = (Button) findViewById(R.id.btn_update);

        analytics.logAccess("settings_access");


        ViewUtils.setupToolbar(this, toolbar);
        ViewUtils.setTextOrHide(title, getResources().getString(R.string.settings), getResources().getColor(R.color.white));

        createItemList();

        // If setShape rejects the whitelabel with IllegalArgumentException, the error is logged
        // and the screen continues without the toolbar shape.
        try {
            Utils.setShape(toolbar, WhitelabelDao.getWhitelabel(getApplicationContext()));
        } catch (IllegalArgumentException e) {
            BreadcrumbLogger.logException(e);
        }

        ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));

        // The screen is locked to portrait only below Android O; from O on, orientation is left as
        // is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // config version label
        version.setText(getResources().getString(R.string.version) + ": 5.13.0");
        version.setVisibility(View.VISIBLE);

        // The update flag is read from AppUpdateChecker's private preferences and defaults to
        // false, so the button stays hidden unless an update was recorded.
        SharedPreferences preferences = getSharedPreferences(AppUpdateChecker.PREFS_NAME, Context.MODE_PRIVATE);
        boolean hasUpdate = preferences != null && preferences.getBoolean(AppUpdateChecker.KEY_HAS_UPDATE, false);

        if (hasUpdate) {
            updateButton.setVisibility(View.VISIBLE);

            // show and config update button when needed
            if (updateButton.getVisibility() == View.VISIBLE) {
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analytics.logTap("settings_update_tap");

                        AppUpdateChecker checker = new AppUpdateChecker();
                        checker.openStore(ConfigControllerActivity.this);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 is used for both the Mosaic and the terms screens, so result 1800 from
        // either one triggers redirectOnUnauthorized.
        if (requestCode == 4 && resultCode == 1800) {
            redirectOnUnauthorized();
        }
    }

    @Override
    public void onBackPressed() {
        BreadcrumbLogger.addBreadcrumb("ConfigControllerActivity onbackpressed");
        // Leaving by back, or through the toolbar home icon, always reports RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Fecha a activity caso o ícone da esquerda seja pressionado
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Positions 0 to 3 map to fixed screens. Position 4 opens terms only when resetFlag is true;
     * any other position logs out. With the flag on, 4 opens terms and 5 logs out; with it off, 4
     * logs out.
     */
    @Override
    public void onSettingsItemClick(int position) {
        Class<?> klass;
        Intent newIntent;
        int requestCode;

        newIntent = null;
        requestCode = -1;

        if (position == 0) {
                analytics.logTap("settings_profile_tap");
                klass = SettingsUser.class;
                requestCode = 1;

        } else if (position == 1) {
            analytics.logTap("settings_mosaic_tap");

            klass = Mosaic.class;
            requestCode = 4;

        } else if (position == 2) {
            analytics.logTap("settings_panic_tap");

            klass = NotificationHistoryActivity.class;
            requestCode = 2;

        } else if (position == 3) {
            analytics.logTap("settings_notifications_tap");
            klass = SettingsPushNotificationActivity.class;
            requestCode = 3;
        } else if (WhitelabelDao.resetFlag(this) && position == 4) {
            analytics.logTap("settings_terms_tap");
            klass = TermsOfUseActivity.class;
            requestCode = 4;
        } else {
            analytics.logTap("settings_logout_tap");

            BreadcrumbLogger.addBreadcrumb("ConfigControllerActivity logout required");
            showLoadingDialog();

            // Logout reports back through logoutListener, which dismisses the dialog shown above;
            // the return skips opening a screen.
            new Logout(this, false, logoutListener);

            return;
        }

        newIntent = new Intent(ConfigControllerActivity.this, klass);

        if (requestCode == -1) {
            return;
        }

        startActivityForResult(newIntent, requestCode);
    }
}
