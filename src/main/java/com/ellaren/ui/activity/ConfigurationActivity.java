/*
 * Edits one user setting, whether location may be sent, as a toggle in the list that
 * BaseSpringActivity provides, and saves it through UserSettingsUpdater. locationEnabled holds the
 * pending value. It is loaded from the stored User, then changed by the toggle, gpsListener, the
 * request-199 result or the permission result, and sent on save. onResume reloads the stored user
 * and drops unsaved edits through onCancel, unless a GPS grant has just been recorded in
 * gpsGrantPending. After a cancel or a successful save, the location shortcut is created or
 * removed to match locationEnabled.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.control.callback.ConfigItemListener;
import com.ellaren.control.callback.GpsListener;
import com.ellaren.control.callback.SaveListener;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.CameraSetting;
import com.ellaren.model.User;
import com.ellaren.app.tasks.UserSettingsUpdater;
import com.ellaren.grupoft.R;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.google.android.gms.location.LocationServices;

public class ConfigurationActivity extends BaseSpringActivity {

	private ImageView cancelIcon;
	private TextView saveView;

	private AnalyticsTracker analytics;

	private User config;

	private boolean locationEnabled;
	/**
	 * Stays false until setupRecyclerView has added the toggle, so onResume does not reset a list
	 * that does not exist yet.
	 */
	private boolean itemsLoaded       = false;
	/**
	 * Set when location was just granted, so the next onResume keeps the new value instead of
	 * reverting to the stored user.
	 */
	private boolean gpsGrantPending   = false;

	private void loadLocationSetting() {
		locationEnabled = config.isAllowSendLocation();
	}

	/**
	 * Copies the shared Utils.gpsKitkatEnable flag into the pending value when GPS is reported
	 * enabled.
	 */
	public GpsListener gpsListener = new GpsListener() {
		@Override
		public void onGpsEnabled() {
			locationEnabled = Utils.gpsKitkatEnable;
		}
	};

	@Override
	protected int getTranslateViewId() {
		return R.id.container_editor;
	}

	@Override
	protected void setupRecyclerView() {
		super.setupRecyclerView();
		// Needs config, which onCreate loads before calling setupRecyclerView.
		loadLocationSetting();

		// The id 1 is the key that onToggleChanged and setToggleChecked use to find this toggle.
		toggles.add(new CameraSetting(1, getResources().getString(R.string.access_location), locationEnabled, true, true));

		itemsLoaded = true;
	}

	@Override
	protected ConfigItemListener getToggleConfig() {
		return new ConfigItemListener() {
			@Override
			public void onToggleChanged(CameraSetting toggle) {
				resetSpring();

				if (toggle.getCameraId() == 1) {
					boolean enableLocation = toggle.isSelected();
					analytics.logTap("config_panic_changed");

					// Turning the toggle off is always accepted. Turning it on is deferred when
					// accessGPS returns false; locationEnabled keeps its old value until
					// gpsListener, onActivityResult or onRequestPermissionsResult sets it.
					if (enableLocation && !Utils.accessGPS(ConfigurationActivity.this, gpsListener)) {
						return;
					}

					locationEnabled = enableLocation;
				}
			}

			@Override
			public void onItemClick(CameraSetting toggle) {

			}
		};
	}

	@Override
	protected int getRecyclerViewId() {
		return R.id.recycler_config;
	}

	@Override
	protected String getHeaderText() {
		return getResources().getString(R.string.config);
	}

	@Override
	protected int getToolbarViewId() {
		return R.id.toolbar;
	}

	@Override
	protected int getTitleViewId() {
		return R.id.icon_title;
	}

	@Override
	protected void onUpdateConfigSucceeded(String tag) {
		super.onUpdateConfigSucceeded(tag);

		// super runs first; the shortcut is left alone if the activity is no longer active.
		if (!isActivityActive()) {
			return;
		}

		if (locationEnabled) {
			createLocationShortcut();
		}
		else {
			Utils.removeShortCutRequestHelp(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 199) {
			// The result is kept in the shared Utils flag as well as locationEnabled; when it is
			// not OK, the API client is reset.
			Utils.gpsKitkatEnable = resultCode == Activity.RESULT_OK;
			locationEnabled       = Utils.gpsKitkatEnable;

			if (locationEnabled) {
				gpsGrantPending = true;
			}
			else {
				Utils.resetApiClientKitkat();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);

		analytics = new AnalyticsTracker(this);

		// The user must be loaded before setupRecyclerView reads config.
		config = UserDao.getUser(this);

		cancelIcon = (ImageView) findViewById(R.id.cancel_editor);
		saveView = (TextView) findViewById(R.id.save);

		analytics.logAccess("config_panic_access");

		cancelIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCancel();
			}
		});

		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSave();
			}
		});

		setupRecyclerView();

		ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Utils.resetApiClientKitkat();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == Utils.REQUEST_GPS_LOCATION && grantResults.length > 0) {
			boolean granted = false;

			// One granted entry is enough; for example, results {DENIED, GRANTED} give true.
			for (int registrationResult : grantResults) {
				if (registrationResult == PackageManager.PERMISSION_GRANTED) {
					granted = true;
					break;
				}
			}

			// A denial sets locationEnabled to false without setting gpsGrantPending, so the next
			// onResume reloads the stored value anyway.
			locationEnabled = granted;

			if (locationEnabled) {
				gpsGrantPending = true;

				LocationServices.getFusedLocationProviderClient(this).getLastLocation();
				Utils.locationRequest();
				createLocationShortcut();
			}
		}
	}

	@Override
	protected void onResume() {
		// Example: the user grants GPS, gpsGrantPending becomes true, and this resume skips the
		// reset and keeps locationEnabled true; the flag is then cleared below, so later resumes
		// reset again.
		if (itemsLoaded && !gpsGrantPending) {
			config = UserDao.getUser(this);

			onCancel();
		}

		gpsGrantPending = false;

		super.onResume();
	}

	/**
	 * Discards unsaved edits. It reloads locationEnabled from config, syncs the toggle and the
	 * shortcut, then redraws the list and hides the spring.
	 */
	void onCancel() {
		loadLocationSetting();

		setToggleChecked(1, locationEnabled);

		if (locationEnabled) {
			createLocationShortcut();
		}
		else {
			Utils.removeShortCutRequestHelp(this);
		}

		notifyDataChanged();
		hideSpring();
	}

	void onSave() {
		BreadcrumbLogger.addBreadcrumb("ConfigurationActivity save configuration");

		showLoadingDialog();
		// Only locationEnabled is sent. Unauthorized leads to the unauthorized redirect, error and
		// not-permitted both count as failure, and success runs onUpdateConfigSucceeded, which
		// syncs the shortcut.
		new UserSettingsUpdater(this, new SaveListener() {
			@Override
			public void onUnauthorized() {
				redirectOnUnauthorized();
			}

			@Override
			public void onError() {
				onUpdateConfigFailed("ConfigurationActivity");
			}

			@Override
			public void onNotPermitted() {
				onUpdateConfigFailed("ConfigurationActivity");
			}

			@Override
			public void onSuccess(User user) {
				onUpdateConfigSucceeded("ConfigurationActivity");
			}
		}).updateFlag(locationEnabled);
	}
}
